/*
 * Lets the user pick images from the gallery, compresses each one into a cache folder owned by
 * this screen, and adds it to the image strip, whose thumbnails it also loads. onCreate registers
 * for activity results, wires the strip's add button and image loader, and empties the cache
 * folder. A gallery result goes through handleImageUri, then an async compress task, then
 * showImage. Both async tasks are bound to the host's lifecycle. Implementing ImgFlowHost lets the
 * text piece reach the strip.
 */
package com.cs.bd.luckydog.core.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.luckydog.core.activity.base.ViewFun;
import com.cs.bd.luckydog.core.activity.slot.SlotStats;
import com.cs.bd.luckydog.core.res.Ids;
import com.cs.bd.luckydog.core.res.SlotEvent;
import com.cs.bd.luckydog.core.util.SdkLogger;
import com.cs.bd.luckydog.core.util.image.ThumbLoader;
import com.cs.bd.luckydog.core.util.image.UriImageCompressTask;

import flow.frame.activity.OnActivityResultListener;
import flow.frame.async.TabController;
import flow.frame.util.FileUtils;
import flow.frame.util.callback.BiCallback;

import java.io.File;
import java.io.IOException;

public class FeedbackImgFragment extends ViewFun implements ImgFlowHost, OnActivityResultListener {

    /**
     * Looked up in the content view, which the text piece sets in its own onCreate, so that view
     * must already be in place when this lookup runs.
     */
    private ImgFlowLayout imageLayout;
    private File cacheDir;

    @Override
    public ImgFlowLayout getImgFlowLayout() {
        return imageLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册
        getHost().addActivityResultListener((OnActivityResultListener) this);
        imageLayout = (ImgFlowLayout) findView(Ids.img_flow_layout);

        imageLayout.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        imageLayout.setImageLoader(new BiCallback<ImageView, File>() {
            @Override
            public void onCall(final ImageView imgView, final File param) {
                SdkLogger.debug("FeedbackImgFun", "onCall: 展示图片：" + param);
                loadThumbnail(param, new TabController<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        super.onSuccess(bitmap);
                        imgView.setImageBitmap(bitmap);
                    }
                });
            }
        });

        // The folder is emptied on each creation, so it holds only this screen's compressed
        // images; if cleaning fails, the error is printed and ignored.
        cacheDir = new File(getContext().getCacheDir(), "feedback_imgs");
        FileUtils.mkdirs(new File[]{cacheDir});
        try {
            FileUtils.cleanDirectory(cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开图库
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 1010 must match the check in onActivityResult.
        getActivity().startActivityForResult(intent, 1010);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every 1010 result is claimed by returning true, even a cancelled one; other codes return
        // false so other listeners can handle them.
        if (requestCode == 1010) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }

            // A cancel, or a result without a URI, is only logged and adds nothing.
            if (resultCode == Activity.RESULT_OK && uri != null) {

                //获取到图片URI
                handleImageUri(uri);
            } else {
                SdkLogger.debug("FeedbackImgFun", "onActivityResult: 获取图片失败");
            }
            return true;
        }
        return false;
    }

    private void handleImageUri(@NonNull Uri uri) {
        SdkLogger.debug("FeedbackImgFun", "onActivityResult: 获取到图片Uri: " + uri);
        //压缩
        File outFile = new File(cacheDir, String.format("%s.jpg", String.valueOf(System.currentTimeMillis())));
        // Asks for the compressed image to fit within 1048576 bytes, that is 1 MiB.
        final UriImageCompressTask.Params params = new UriImageCompressTask.Params(uri, outFile)
                .setMaxBytes(1048576L);

        new UriImageCompressTask()
                .builder()
                .bindLifecycle(getHost(), true)
                .callbackOn(getUiExecutor())
                .callback(new TabController<File>() {
                    @Override
                    public void onError(Throwable reason) {
                        super.onError(reason);
                        // A failure goes through showImage(null), so it posts the same
                        // image-failed event as a missing file.
                        showImage(null);
                    }

                    @Override
                    public void onSuccess(File target) {
                        super.onSuccess(target);
                        showImage(target);
                    }
                })
                .execute(new UriImageCompressTask.Params[]{params});

    }

    public void showImage(@Nullable File avatar) {
        // Only an existing regular file is added; null or a directory posts the failure event
        // instead.
        if (avatar != null && avatar.isFile()) {
            imageLayout.addFile(avatar);
        } else {
            SlotStats.SlotAdLoader.getInstance().post(SlotEvent.feedback_img_failed);
        }
    }

    /**
     * 读取缩略图
     */
    public void loadThumbnail(File file, TabController<Bitmap> completer) {
        // Thumbnails are requested as squares, 64 dp converted to pixels on each side.
        final int size = DrawUtils.dip2px(64.0F);
        ThumbLoader.ThumbTask task = new ThumbLoader.ThumbTask(file, size, size);

        new ThumbLoader()
                .builder()
                .bindLifecycle(getHost(), true)
                .callback(completer)
                .execute(new ThumbLoader.ThumbTask[]{task});
    }
}
