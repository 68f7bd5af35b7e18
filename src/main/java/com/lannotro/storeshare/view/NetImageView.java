/*
 * Shows a server file's icon, fetched by file id. startLoadImg records the id and queues this view
 * with ImageLoader, together with the view's own handler. Results arrive as messages to that
 * handler. Message 10004 carries the bitmap itself, while FileIconDownloader's success code makes
 * the view look the bitmap up again using the stored id. A null or recycled bitmap is ignored, so
 * the previous image stays.
 */
package com.lannotro.storeshare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannotro.storeshare.util.FileIconDownloader;

public class NetImageView extends ImageView {
    private FileIconDownloader fileIconDownloader;
    private String fileId;
    /**
     * Created in init with the no-argument Handler constructor, so messages are handled on the
     * thread that built the view.
     */
    private NetImageViewHandler netImageViewHandler;

    private void init() {
        netImageViewHandler = new NetImageViewHandler();
        fileIconDownloader = FileIconDownloader.getInstance();
    }

    public NetImageView(Context context) {
        super(context);
        init();
    }

    public NetImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NetImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }


    public void startLoadImg(String fileId) {
        // The stored id is what the success-code branch looks up, so only the latest request's
        // icon is fetched on that path.
        this.fileId = fileId;
        ImageLoader.getInstance().setImageData(fileId, this, netImageViewHandler);

    }


    public void showImage(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            setImageBitmap(bm);
        }
    }


    private class NetImageViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FileIconDownloader.WHAT_DOWNLOAD_SUCCESS:
                    // The lookup passes a null handler, unlike ImageLoader, which passes the
                    // view's handler.
                    Bitmap bm = fileIconDownloader.getBitmapByFileid(null, fileId);
                    showImage(bm);
                    break;
                case 10004:
                    Bitmap bitmap = msg.getData().getParcelable("bitmap");
                    showImage(bitmap);
                    break;
            }
        }
    }

}
