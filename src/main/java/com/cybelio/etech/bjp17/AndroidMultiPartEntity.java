/*
 * Extends the Apache multipart entity so that writing the body reports progress: writeTo wraps the
 * target stream in a CountingOutputStream, which forwards every write and then passes the running
 * byte total to the ProgressListener. The listener must be non-null and is called on whatever
 * thread writes the entity.
 */
package com.cybelio.etech.bjp17;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;
    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode,ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A fresh counting stream per call means each writeTo restarts the total at zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            // The listener gets the cumulative total, not the chunk size: writes of 4096 then 100
            // bytes report 4096 then 4196.
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

    public static interface ProgressListener{
        public void transferred(long num);
    }
}
