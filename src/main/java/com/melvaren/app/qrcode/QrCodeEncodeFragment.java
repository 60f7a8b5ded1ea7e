/*
 * Shows a QR code image for text passed in the fragment arguments under "extra.qrCode".
 * onCreateView inflates the layout, wires the image click to the click listener and signals the
 * ready listener. onActivityCreated sets a default size of half the screen width and renders the
 * stored text. showQrCode can be called again later with new text: it stores that text, replaces
 * and recycles the previous bitmap, and reports whether encoding produced an image. onDetach
 * recycles the current bitmap.
 */
package com.melvaren.app.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.cashRegister.pad.R;
import com.melvaren.app.util.QrCodeUtils;

/**
 * 二维码编码Fragment.
 */
public final class QrCodeEncodeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = QrCodeEncodeFragment.class.getSimpleName();

    private ClickListener clickListener;
    private ViewReadyListener readyListener;

    private ImageView qrImageView;
    private Bitmap qrBitmap;
    private int qrSize = 0;

    public interface ClickListener {
        void onClick();
    }

    /**
     *
     * @param qrCode 欲生成的二维码内容
     * @return 返回片段
     */
    public static QrCodeEncodeFragment newInstance(String qrCode) {
        Bundle args = new Bundle();
        args.putString("extra.qrCode", qrCode);
        QrCodeEncodeFragment fragment = new QrCodeEncodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String getQrCodeArgument() {
        Bundle args = getArguments();
        // Returns an empty string when there are no arguments or the key is absent.
        return args == null ? "" : args.getString("extra.qrCode", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_qr_code_encode, container, false);
        qrImageView = (ImageView) contentView.findViewById(R.id.qr_code_iv);

        setupClickListener();
        // onReady fires before onActivityCreated draws the first code, and the image view already
        // exists at that point.
        if (readyListener != null) {
            readyListener.onReady();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // For example, a screen 1080 px wide gives a default size of 540 px.
        qrSize = metrics.widthPixels / 2;

        String qrCode = getQrCodeArgument();
        if (qrCode == null) {
            throw new IllegalArgumentException("需要传递一个String参数."+
                    "QrCodeFragment.newInstance()来构造EncodeFragment");
        }
        showQrCode(qrCode);
    }

    private void setupClickListener() {
        qrImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qr_code_iv && clickListener != null) {
            clickListener.onClick();
        }
    }

    /**
     *  显示二维码图片
     * @param qrCode 欲显示的二维码内容
     * @return 是否成功
     */
    public boolean showQrCode(String qrCode) {

        // Empty text is not stored, so the earlier argument stays in the bundle, but the empty
        // text is still passed to the encoder.
        if (!TextUtils.isEmpty(qrCode)) {
            // 保存新的qrCode参数.
            getArguments().putString("extra.qrCode", qrCode);
        }
        // 获取图片大小
        int widthDP = qrImageView.getMeasuredWidth();
        // Before layout the measured width is 0, so the previous size, by default half the screen
        // width, is kept.
        if (widthDP != 0) {
            qrSize = widthDP;
        }
        // 先释放资源
        recycleBitmap();
        // 创建二维码
        try {
            qrBitmap = QrCodeUtils.createQrCode(qrCode, qrSize, qrSize);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        boolean success = false;
        if (qrBitmap != null) {
            // 设置
            qrImageView.setImageBitmap(qrBitmap);
            success = true;
        } else {
            Log.w(TAG, "Could not encode barcode");
        }
        return success;
    }

    /**
     * 释放二维码图片资源
     */
    private void recycleBitmap() {
        if (qrBitmap != null) {
            // The image is detached from the view before recycling so the view never draws a
            // recycled bitmap.
            qrImageView.setImageBitmap(null);
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    /**
     * 点击监听
     * @param listener 监听器
     */
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onDetach() {
        recycleBitmap();
        super.onDetach();
    }

    public interface ViewReadyListener {
        void onReady();
    }

}
