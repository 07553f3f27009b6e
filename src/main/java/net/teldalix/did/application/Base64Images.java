package net.teldalix.did.application;

/**
 * The SDK's built-in icons, each a 48x48 PNG placeholder given as Base64: one solid shape, in a
 * colour of its own.
 */
public class Base64Images {

    /** A #607d8b circle. */
    public static String getFingerprintBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAjUlEQVR42u3ZwRGAMAhE0ZRqI1Zg0dqBE4UAS/7OeN93isAYhBDXHOd1v31yhcuCrMVTId7lwxCriodAosovQUSXd0VklXdDSAOyy5sQVcr/RkgDqpX/jAAAwACoWn4aAQAAAAAA2r4F/EoA2Hkm2G+klB/q2QuxnRPfj7Jeb3ngaHNianHka3NmJUQ8D8lC3TarSeRyAAAAAElFTkSuQmCC";
    }

    /** A #43a047 circle. */
    public static String getCheckCircleBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAjUlEQVR42u3ZwRGAMAhE0fTmwTbtVDtwohBgyd8Z7/tOERiDEOKa4zrvt0+ucFmQtXgqxLt8GGJV8RBIVPkliOjyrois8m4IaUB2eROiSvnfCGlAtfKfEQAAGABVy08jAAAAAABA27eAXwkAO88E+42U8kM9eyG2c+L7UdbrLQ8cbU5MLY58bc6shIjnAbkmqwcDR7nvAAAAAElFTkSuQmCC";
    }

    /** A #d43e3f circle. */
    public static String getALertCircleBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAjUlEQVR42u3ZwRGAMAhE0VSm/d/tRztwohBgyd8Z7/tOERiDEOKa6zjvt0+ucFmQtXgqxLt8GGJV8RBIVPkliOjyrois8m4IaUB2eROiSvnfCGlAtfKfEQAAGABVy08jAAAAAABA27eAXwkAO88E+42U8kM9eyG2c+L7UdbrLQ8cbU5MLY58bc6shIjnAQbNa6bN/DXiAAAAAElFTkSuQmCC";
    }

    /** A #37474f downward triangle. */
    public static String getSortIconBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAbklEQVR42u3YWQ0AIAwFwbpCAp/4VwM2mGQ3QQCB9h0zERER8QFrnysd+hL0S/BfiZ4HeqjpzUSvV14faJGjlZq2G7Rn4k0f7Vxp+01nCDoI8UmOjqN0pqaLAbrd4OsZumOiizK67av3jIiIiE95SkllFX94LugAAAAASUVORK5CYII=";
    }

    /** A #b71c1c square. */
    public static String getDeleteIconBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAQklEQVR42u3PMQ0AAAjAMITg3wLyQAWEo0smoBGS9LLK7E8DAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAGwDJOmkAZJGxWiiOrulAAAAAElFTkSuQmCC";
    }

    /** A #212121 left-pointing triangle. */
    public static String getLeftArrowIconBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAuklEQVR42u3ZQRKEIAwF0VyF+x9SV2wULVAS8rvICfpVOQoZsz17blNKOaTjJQE1XBJwjZcCtOJlAE/x6QFv4ekBPfFpAb3xKQEj8akAo+GpAF/jUwD+xC8H/I1fBpgRvgwwMz4cMDs+FOARHwLwCg8BeMe7AiLi3QBR8RuAfYQQP2LEaxTxIcMcJRCHOcRxGnGhwVwpEZd6xFoFsdjCrBYRy13Eeh3xB0cPwpRGHtBCmOrIAyrC9ojMCe4/YdJ/BjoBAAAAAElFTkSuQmCC";
    }

    /** A #1e88e5 square. */
    public static String getPushMessageBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAQ0lEQVR42u3PQQ0AMAgAMZSgd0bRASpGePSSE9AISTpZvupLAwAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD8BkjSSgPsJ9tVDin4sgAAAABJRU5ErkJggg==";
    }

    /** A #fb8c00 upward triangle. */
    public static String getPushALertBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAmUlEQVR42u3YOQ6AQAxD0dxf3JgCRAkaNFsWW7Kl9P+1MdM0TdM0rb3zsOs56nhKxDeeDkEN+IunQPTioRGj8bAIasBsPBRiNR4CsRtfjqAGeMWXILzjUxFR8WkIakB0fCgiKz4EkR3vjqAGVMW7IKrjtxAo8csIagBa/BQCNX4IgR7fRVADWOKbCLb4F4I1nvrzrWmaprntBgB+kmpDoNBgAAAAAElFTkSuQmCC";
    }

    /** A #8e24aa circle. */
    public static String getVoiceAuthenticationBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAjUlEQVR42u3ZwRGAMAhE0RRjvRZik9qBE4UAS/7OeN93isAYhBDXnMd1v31yhcuCrMVTId7lwxCriodAosovQUSXd0VklXdDSAOyy5sQVcr/RkgDqpX/jAAAwACoWn4aAQAAAAAA2r4F/EoA2Hkm2G+klB/q2QuxnRPfj7Jeb3ngaHNianHka3NmJUQ8D6jiofZoGHfdAAAAAElFTkSuQmCC";
    }

    /** A #00897b diamond. */
    public static String getFaceAuthenticationBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAsElEQVR42u2ZSQqAMBAE829f4KsVPAaCWWYtpsF7FZhkltYqlYpe7uv5vtTwKSV6+FQSI/gUEn/woSVm4UNKrMKHktiFDyFxCu8qIQXvIiENbyqhBW8ioQ2vKmEFryJhDS8q4QUvIuENfyQRBX5LIhr8kkRU+GmJ9ALpfyHEIUZco4iHDFFKIIo5RDmNaGgQLSWiqUeMVRCDLcRoETHcRYzXEQsOxIoJseTrJSqVilpe7/OaM07/xIAAAAAASUVORK5CYII=";
    }

    /** A #6d4c41 diamond. */
    public static String getFaceAuthenticationLivenessBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAs0lEQVR42u2ZSQqAMBAE8zXvfsX/HxWvATHLrMU0eK8Ck8zSWqVSUct1Hvf7pYZPKdHDp5L4gk8h8QcfWmIUPqTELHwoiVX4EBK78K4SUvAuEtLwphJa8CYS2vCqElbwKhLW8KISXvAiEt7wWxJR4JckosFPSUSFH5ZIL5D+F0IcYsQ1injIEKUEophDlNOIhgbRUiKaesRYBTHYQowWEcNdxHgdseBArJgQS75eolUqFbU8LWJ5Y0zSre4AAAAASUVORK5CYII=";
    }
}
