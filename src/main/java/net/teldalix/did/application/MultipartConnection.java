package net.teldalix.did.application;
// SKELETON (issue 9): signatures only until the voice work lands

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class MultipartConnection {
    public MultipartConnection(String requestURL, String charset, String keyHeader, Context context) throws IOException { throw new UnsupportedOperationException("SKELETON"); }
    public void addFormField(String name, String value) { throw new UnsupportedOperationException("SKELETON"); }
    public void addFilePart(String fieldName, File uploadFile) throws IOException { throw new UnsupportedOperationException("SKELETON"); }
    public String finish() throws IOException { throw new UnsupportedOperationException("SKELETON"); }
}
