/*
 * Collects a redemption form (name, email contact, gender, description, one attached image and
 * agreement to the privacy policy) and hands a RedeemRequest to the submit callback once every
 * check passes. Image picking goes through the host activity: pickImage starts a chooser, the
 * host's result reaches handlePickResult, UriImageCompressTask writes a compressed copy into the
 * cache folder, and onImageReady adds a thumbnail and records the file. selectedImages is the
 * shared state read by validation, by the request and by each thumbnail's remove button.
 * setSubmitCallback must be called before the user can submit.
 */
package com.cs.bd.luckydog.core.activity.slot.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.activity.slot.SlotStats;
import com.cs.bd.luckydog.core.http.api.RedeemRequest;
import com.cs.bd.luckydog.core.statistic.StatisticsHelper;
import com.cs.bd.luckydog.core.util.CommonUtils;
import com.cs.bd.luckydog.core.util.SdkLogger;
import com.cs.bd.luckydog.core.util.image.ThumbLoader;
import com.cs.bd.luckydog.core.util.image.UriImageCompressTask;

import flow.frame.activity.ActivityProxy;
import flow.frame.activity.BaseDialog;
import flow.frame.async.TaskCallback;
import flow.frame.async.TaskListener;
import flow.frame.util.FileUtils;
import flow.frame.util.ToastUtils;
import flow.frame.util.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 兑换中心对话框
 */
public class RedeemDialog extends BaseDialog implements View.OnClickListener {

    private ImageView closeButton;

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText contactEdit;
    private EditText descriptionEdit;
    private ImageView contactCheckIcon;
    private ImageView errorIcon;
    private RadioButton maleButton;
    private RadioButton femaleButton;

    private FrameLayout imageContainer;
    private ImageView addImageButton;

    private ImageView helpButton;

    private CheckBox agreeCheckBox;
    private TextView privacyText;
    private Button submitButton;
    private String entrance;
    private LayoutInflater inflater;

    /**
     * Holds the compressed files currently shown as thumbnails; addImageView adds to it, each
     * thumbnail's remove button takes from it, and the same list object is passed to the request.
     */
    private List<File> selectedImages = new ArrayList<>();
    private Callback<RedeemRequest> submitCallback;
    private ActivityProxy hostContext;

    /**
     * Per-dialog folder under the app cache dir that holds compressed copies of picked images.
     */
    private File imageCacheDir;

    /**
     * Wires every form view, sizes the content to the full display, reports the show event with
     * the entrance value, and resets the image cache folder.
     */
    public RedeemDialog(@NonNull ActivityProxy context, String entrance) {
        super(context, R.style.LuckyDialog);
        setCanceledOnTouchOutside(false);

        View v = getLayoutInflater().inflate(R.layout.redeem_dialog, null);

        this.hostContext = context;
        this.entrance = entrance;

        closeButton = (ImageView) v.findViewById(R.id.redeem_close_button);
        closeButton.setOnClickListener(this);

        firstNameEdit = (EditText) v.findViewById(R.id.redeem_first_name);
        lastNameEdit = (EditText) v.findViewById(R.id.redeem_last_name);
        contactEdit = (EditText) v.findViewById(R.id.redeem_contact);
        contactCheckIcon = (ImageView) v.findViewById(R.id.redeem_contact_check);
        descriptionEdit = (EditText) v.findViewById(R.id.redeem_description);
        errorIcon = (ImageView) v.findViewById(R.id.redeem_error_icon);
        maleButton = (RadioButton) v.findViewById(R.id.redeem_male);
        femaleButton = (RadioButton) v.findViewById(R.id.redeem_female);
        imageContainer = (FrameLayout) v.findViewById(R.id.redeem_image_container);
        addImageButton = (ImageView) v.findViewById(R.id.redeem_add_image);
        addImageButton.setOnClickListener(this);
        helpButton = (ImageView) v.findViewById(R.id.redeem_help);
        helpButton.setOnClickListener(this);
        agreeCheckBox = (CheckBox) v.findViewById(R.id.redeem_agree_check);
        privacyText = (TextView) v.findViewById(R.id.redeem_privacy_text);
        // The policy link is applied to the text the layout already put in this view, so that text
        // must contain the policy phrase or the whole line becomes the link.
        setClickableText(privacyText, hostContext.getContext().getString(R.string.redeem_privacy_policy));
        submitButton = (Button) v.findViewById(R.id.ok_button);
        submitButton.setOnClickListener(this);

        DisplayMetrics dm = this.hostContext.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(v, layoutParams);

        // 统计兑换中心展示
        StatisticsHelper.uploadRedeemShow(this.hostContext.getContext(), entrance);

        imageCacheDir = new File(getContext().getCacheDir(), "redeem_img");
        // Deleting and recreating the folder on each construction discards images left by an
        // earlier dialog; a failure to create it is only printed.
        FileUtils.delete(new File[]{imageCacheDir});
        try {
            FileUtils.makeDirs(imageCacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        inflater = LayoutInflater.from(getContext());
    }

    public void setClickableText(TextView textView, String clickableText) {
        StringBuffer sb = new StringBuffer(textView.getText().toString());

        SpannableString ss = new SpannableString(sb);

        int start;
        int standardEnd;

        start = sb.indexOf(clickableText);

        if (start == -1) {//整句点击
            start = 0;
            standardEnd = sb.length();
        } else {//单词点击
            standardEnd = start + clickableText.length();
        }
        ForegroundColorSpan cs = new ForegroundColorSpan(Color.parseColor("#FF54B9FF"));
        ss.setSpan(cs, start, standardEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        }, start, standardEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // LinkMovementMethod is what delivers touches to the ClickableSpan; without it, taps on
        // the span do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Opens the policy page with ACTION_VIEW, started through the host so it runs in the host's
     * activity context.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://privacy.example/app/privacy.html"));
        hostContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The submit statistic is uploaded on every submit click, whether or not validation lets
        // the request through.
        if (v == closeButton) {
            dismiss();
        } else if (v == submitButton) {
            validateAndSubmit();
            // 统计兑换中心的提交
            StatisticsHelper.uploadRedeemSubmit(hostContext.getContext(), entrance);
        } else if (v == addImageButton) {
            pickImage();
        } else if (v == helpButton) {
            showHelpImage();
        }
    }

    /**
     * 先验证用户的输入是否正确
     * 再提交表单
     */
    private void validateAndSubmit() {
        // Null Editable text becomes "" so the emptiness checks below see an empty string.
        String firstName = firstNameEdit.getText() == null ? "" : firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText() == null ? "" : lastNameEdit.getText().toString();
        String contact = contactEdit.getText() == null ? "" : contactEdit.getText().toString();
        String description = descriptionEdit.getText() == null ? "" : descriptionEdit.getText().toString();

        // Checks run in a fixed order and stop at the first failure: required fields, description,
        // image, agreement, and email format last.
        if (isEmptyText(firstName) || isEmptyText(lastName) || isEmptyText(contact)) {
            // 提示信息填写不完整
            ToastUtils.show(hostContext.getContext(), R.string.redeem_info_incomplete);
            return;
        }

        // A missing description shows no toast; the field's hint text is replaced instead.
        if (isEmptyText(description)) {
            // 设置hint为描述内容没有填写
            descriptionEdit.setHint(R.string.redeem_description_hint);
            return;
        }

        errorIcon.setVisibility(View.VISIBLE);

        if (selectedImages.isEmpty()) {
            // 提示告诉用户需要选中图片
            ToastUtils.show(hostContext.getContext(), R.string.redeem_image_required);
            return;
        }

        // 需要同意协议
        if (!isAgreed()) {
            // 提示需要先同意用户协议
            ToastUtils.show(hostContext.getContext(), R.string.redeem_agree_policy);
            return;
        }

        // Only a contact that CommonUtils.isValidEmail accepts shows the check icon and is
        // submitted; otherwise the icon is hidden again.
        if (CommonUtils.isValidEmail(contact)) {
            contactCheckIcon.setVisibility(View.VISIBLE);
            submitRequest();
        } else {
            ToastUtils.show(hostContext.getContext(), R.string.redeem_contact_error);
            contactCheckIcon.setVisibility(View.GONE);
        }
    }

    private void submitRequest() {
        // First and last name are joined with no separator, so "Ann" and "Lee" become "AnnLee".
        String fullName = new StringBuffer().append(firstNameEdit.getText().toString()).append(lastNameEdit.getText().toString()).toString();
        String contact = contactEdit.getText().toString();
        String desc = descriptionEdit.getText().toString();

        // 性别 1 : male; 2: female
        int gender = femaleButton.isChecked() ? 2 : 1;
        // Country is the default locale's region code in upper case, which is empty when the
        // locale has no region; gender is 1 whenever the female button is not checked, including
        // when neither is checked.
        String country = Locale.getDefault().getCountry().toUpperCase();
        RedeemRequest request = new RedeemRequest()
                .setName(fullName)
                .setContact(contact)
                .setGender(gender)
                .setCountry(country)
                .setDesc(desc)
                .setDealType(0)
                .setImages(selectedImages);

        // submitCallback is called with no null check, so setSubmitCallback must come before any
        // submit; the dialog stays open after submitting.
        submitCallback.onCall(request);
    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    public boolean isAgreed() {
        return agreeCheckBox.isChecked();
    }

    public RedeemDialog setSubmitCallback(Callback<RedeemRequest> submitCallback) {
        this.submitCallback = submitCallback;
        return this;
    }

    /**
     * The chooser is started on the host activity, so its result arrives there and has to be
     * forwarded to handlePickResult, which matches the same request code 101010.
     */
    public void pickImage() {
        // 打开相册
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        hostContext.getActivity().startActivityForResult(intent, 101010);
    }

    /**
     * Results with other request codes are ignored; a cancel or a missing data Uri is only logged.
     */
    public void handlePickResult(int code, int resultCode, Intent data) {
        if (code == 101010) {
            Uri imageUri = (data != null) ? data.getData() : null;
            if (resultCode == Activity.RESULT_OK && imageUri != null) {
                saveImage(imageUri);
            } else {
                SdkLogger.debug("RedeemDialog", "onActivityResult: 获取图片失败");
            }
        }
    }

    private void saveImage(@NonNull Uri uri) {
        SdkLogger.debug("RedeemDialog", "获取到图片Uri: " + uri);
        // The name comes from the current time in milliseconds, so each pick writes a new file in
        // the cache folder.
        File imageFile = new File(imageCacheDir, String.format("%s.jpg", String.valueOf(System.currentTimeMillis())));
        // The compressed copy is limited to 1024 * 1024 = 1,048,576 bytes through setMaxBytes.
        UriImageCompressTask.Params params = new UriImageCompressTask.Params(uri, imageFile).setMaxBytes(1024 * 1024);
        // The task is bound to the host, and both outcomes end in onImageReady, with null standing
        // for failure.
        new UriImageCompressTask().prepare().bind(hostContext, true).setListener((TaskListener) null).setCallback(new TaskCallback<File>() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                SdkLogger.debug("RedeemDialog", "saveImg() -> failure");
                onImageReady(null);
            }

            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                SdkLogger.debug("RedeemDialog", "saveImg() -> success");
                onImageReady(result);
            }
        }).execute(new UriImageCompressTask.Params[]{params});
    }

    /**
     * A result that is null or not a regular file counts as a failure: the failure string is
     * posted and no thumbnail is added.
     */
    public void onImageReady(@Nullable File result) {
        if (result != null && result.isFile()) {
            addImageView(result);
        } else {
            // 通知用户本地化失败
            SlotStats.SlotAdLoader.getInstance().post(R.string.redeem_image_save_failed);
        }
    }

    /**
     * The file is recorded in selectedImages together with its thumbnail view, which keeps the
     * list and the container in step.
     */
    public void addImageView(File imageFile) {
        if (imageFile == null) return;
        View thumbView = inflater.inflate(R.layout.redeem_image_item, imageContainer, false);
        bindThumbnail(thumbView, imageFile);
        // Because the add button is hidden after every added image, only one image can be attached
        // until its remove button shows the button again.
        selectedImages.add(imageFile);
        imageContainer.addView(thumbView, createImageLayoutParams());
        // 已经选择的图片达到最大，隐藏添加按钮
        addImageButton.setVisibility(View.INVISIBLE);
    }

    private ViewGroup.LayoutParams createImageLayoutParams() {
        // Each thumbnail cell is 68 dp square, converted to pixels.
        return new ViewGroup.LayoutParams(DrawUtils.dip2px(68), DrawUtils.dip2px(68));
    }

    /**
     * Loads the preview into the item's image view and wires its remove button, which drops this
     * exact file from selectedImages and this view from the container.
     */
    private void bindThumbnail(View itemView, File imageFile) {
        ImageView image = (ImageView) itemView.findViewById(R.id.redeem_image_thumb);
        loadThumbnail(imageFile, new TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                image.setImageBitmap(bitmap);
            }
        });
        itemView.findViewById(R.id.redeem_image_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击删除按钮
                selectedImages.remove(imageFile);
                imageContainer.removeView(itemView);
                addImageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadThumbnail(File imageFile, TaskCallback<Bitmap> callback) {
        // Thumbnails are decoded at 64 dp square, slightly smaller than the 68 dp cell.
        int thumbSize = DrawUtils.dip2px(64);
        ThumbLoader.ThumbTask task = new ThumbLoader.ThumbTask(imageFile, thumbSize, thumbSize);
        new ThumbLoader().prepare().bind(hostContext, true).setCallback(callback).execute(new ThumbLoader.ThumbTask[]{task});
    }

    /**
     * 兑换中心打开求助图片
     */
    private void showHelpImage() {
        // The help image opens as a separate dialog on top of this one.
        new ImageCloseDialog(hostContext).show();
    }


}
