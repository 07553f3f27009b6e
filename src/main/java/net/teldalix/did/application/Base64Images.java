/*
 * Supplies the SDK's icons as Base64 text from static getters, so they can be drawn without
 * resource files. Callers must decode the Base64 to bytes before an image decoder can read them.
 * Each getter returns a string literal, which Java interns, so repeated calls return the same
 * instance without allocating.
 */
package net.teldalix.did.application;

/**
 * The SDK's built-in icons, each a PNG placeholder given as Base64: one solid shape, in a colour of
 * its own, on a 48x48 canvas. The fingerprint screen's three are 48x144, their circle in the middle:
 * the status row beside them is only as tall as its icon, and must hold two or three lines of text.
 */
public class Base64Images {

    /** A #607d8b circle. */
    public static String getFingerprintBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAACQCAYAAABOHuhpAAAB1klEQVR4Xu3ZT07CQBTHcTSuXOpS7+FRZAVtNJ4BIiVdSWwJS7kES06iRzBhIweAFc4TSJo3Rf629CXfT/JiYjpvfkKdTttaDQAAAAAAAAAAAAAAAAAA7GFxEUbpQ9hJ20GUjoIo+XQ/J64Wq5qsfjeSY+RYGaO7lK7xOrgLon6vGaXfmbA71XJMvyc9dN/CPcWDm2Y3/XBB5jrYATWXXtJTz1OIsJs8ukmnOUGOran01vOdTBzHV+48HuZMfOJKhjKXnv8oL3F87ZqP/ckKq7HMqXMcZPnJlxp+XeOTfBPlnDabKhnqPHtxTep+09KrrnPtpNF+u3Vr9U9Ow1JLMkgWnW+r1TrvNTxHSRad71/P8fu9GzjTjc5YM8mkc24kl/icJmeufk/nzOWWrstD9jZFl2SSbDqvR3aKenBVarmL3cKtvS09sDqVtHReT/C3n9cDK1MjndfT7KRfOQMrUZJN5/VU4eK1qSSbzusJqrX+65rpvB45KGdgVWr7H2D+FDL/TxxYX0bNX8jMbyXMb+aE6e20MH9DI0zfUgrzN/UisPxYZc30gy1h/tGiMP1wd8304/Ussy84sky/Ysoy+5LPZ/Q1KwAAAAAAAAAAAAAAAAAAhvwCXg0n7SlO82MAAAAASUVORK5CYII=";
    }

    /** A #43a047 circle. */
    public static String getCheckCircleBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAACQCAYAAABOHuhpAAAB2ElEQVR4Xu3ZT07CUBDHcTSuXOpS7+EWeaTFRNZ6FN2x8wYaExNa45Ile++gRyBhAweAFb5BSMi8In9bOub7SSYmpm/mJ2B5bSsVAAAAAAAAAAAAAAAAAACwvknl6Po9unJJ49Elcccl0Zf/2fc1mVV/9ruOHCPHyhrdpnC19PailjaefLDeQth1qydrpYfum7v4LT6rJfGzDzHOCLZpjaWX9NRzcuHS6M4PHWYE2bWG0lvP25vqZ/WknsQvGYP3WjJDZun5O2m+Nk99864elmN1ZabOsRV5NaRhxpC8q7uXd6KIj82yktk6z0Zcu3GvmxZePoPOtRaXunPfYBA0LL4GkkXnW2l2ntfNDlKSRef7U/Xj5tIvHOlGB6yRZNI5l5ptD3STg5Zk0jkztVqtY7fd3ibv6kk2nTfwu6sMFpeiprvYVert6EEvLEtJNp034KZ79nBxSaqj8wb8Kes7Y2EpSrLpvAFXji+vZTXQeQOuXOd/XSOdNyAHZSwsS631B9j+CP2Hf2Lbp1HzX2TmtxLmN3PC9HZamL+gEaYvKYX5i3ph+rbKnOkbW8L8rUVh+ubunOnb64vMPuBYZPoR0yKzD/kCVh+zAgAAAAAAAAAAAAAAAABgyA904ulDOeBjFwAAAABJRU5ErkJggg==";
    }

    /** A #d43e3f circle. */
    public static String getALertCircleBase64() {
        return "iVBORw0KGgoAAAANSUhEUgAAADAAAACQCAYAAABOHuhpAAAB1klEQVR4Xu3ZQU7CUBDG8WpcudSl3oKFIZHXCofQo+gJuIFegqV7L+BCpY0HIGEDB4AVvoklaeYVLUhLx/x/yWy0b+YTsLy2UQQAAAAAAAAAAAAAAAAAACpbRdFRdn1zlfXih9S5Uebij9TFU1+rvKbfP/O/88fIsbJG92ncW79/4UMNfcBJIWzVmsha6aH71i7rds/SXvzoQyxLgm1bS+klPfWcWoydu/VD5yVB/lpz6a3n7c1Lkpxkzj2VDN5ryQyZpef/yWunc+obP+thdZXMkpk6x07yV76x8OuSmXt5J5r42Gwqma3zbCXtJXe6aePlM+hclXwOBue+wSxo2HzNJIvO96v8PK+bHaZ8Fp3vR+9JcukXLoJGh6uFZNI5N8q3B7rJgcsNdc5SfpN1nO62t6m7JpJN5w3ITrFkcStKsum8gcwl93phW0qy6bwB2bPrhe0pN9J5A2MXj8OF7SjJpvMG0nZ8eW2qmc4bSNt1/te10HkDclDJwrZUpT/A9kfoH/wTGz+Nmv8iM7+VML+ZE6a308L8BY0wfUkpzF/UC9O3VdZM39gS5m8tCtM3d9dM314vMvuAo8j0I6Yisw/5NLOPWQEAAAAAAAAAAAAAAAAAMOQLvWmt6leH3PIAAAAASUVORK5CYII=";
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
