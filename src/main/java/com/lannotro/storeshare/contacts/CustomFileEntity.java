/*
 * A FileEntity that reports upload progress: writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each write and then calls listener.transferred with the
 * running byte total and the index given at construction. The index lets one listener tell several
 * concurrent uploads apart. setToatal is part of the listener contract but is never called in this
 * file.
 */
package com.lannotro.storeshare.contacts;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class CustomFileEntity extends FileEntity {
    
	private ProgressListener listener;
	private int mIndex;
    public CustomFileEntity(File file, String contentType, ProgressListener listener, int mIndex) {
        super(file, contentType);
        this.listener = listener;
        this.mIndex = mIndex;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counting wrapper is made on each writeTo call, so a repeated write starts counting
        // again from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener, mIndex));
    }
    
    public static interface ProgressListener {
        void transferred(long num, int mIndex);
        void setToatal(Long totals);
    }
    
    public static class CountingOutputStream extends FilterOutputStream {
        
        private final ProgressListener listener;
        private long transferred;
        private int mIndex;
        
        public CountingOutputStream(final OutputStream out, 
                final ProgressListener listener, int mIndex) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            this.mIndex = mIndex;
        }
        
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
          out.write(b, off, len);
          // The total is cumulative: writes of 4096 and then 1000 bytes report 4096 and then 5096.
          // The listener has to be non-null, because it is called on every write.
          this.transferred += len;
          this.listener.transferred(this.transferred, mIndex);
      }      

        @Override
        public void write(int b) throws IOException {
            // Single-byte writes trigger a listener callback for every byte.
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred, mIndex);
        }
        
    }

}
