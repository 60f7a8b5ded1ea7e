/*
 * Runs a Presentation on a secondary display that shows a rotating big banner when idle and a cart
 * list with amounts during a sale. onCreate inflates the layout, binds the views and starts a
 * Handler loop that advances both banner pagers every 4000 ms until onStop or stopAutoScroll
 * clears it. Avatar and book name may arrive before onCreate, so they are parked in fields and
 * applied in initView. bindSaleData pushes a SecondScreenData snapshot through showTransactions,
 * setAmounts and setVipInfo, which write to views directly and so need onCreate to have run.
 */
package com.melvaren.app.ui.secondscreen;

import android.annotation.SuppressLint;
import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.resource.base.R;
import com.melvaren.app.ui.cart.adapter.CartAdapter;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SecondScreenPresentation extends Presentation {
    private View contentLayout;
    private ViewPager bannerPager;
    private ViewPager smallBannerPager;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the presentation.
     */
    private Handler handler = new Handler();

    private ImageView avatarView;
    private TextView bookNameView;
    private ListView shoppingCartList;

    private TextView discountTextView;
    private MoneyTextView discountAmountView;

    private TextView vipTextView;
    private MoneyTextView vipAmountView;

    private MoneyTextView totalAmountView;
    private MoneyTextView eraseAmountView;
    private MoneyTextView shouldPayView;

    /**
     * A value of -1 means no avatar is queued; initView applies only values other than -1.
     */
    private int pendingAvatarRes = -1;
    /**
     * Holds a book name queued by setBookName before the views exist; initView applies it only
     * when it is non-empty.
     */
    private String bookName;

    /**
     * Moves each pager one page forward with wrap-around, using getChildCount as the modulus. For
     * example, with 3 children and current item 2, (2+1)%3 gives 0. The small pager has no
     * children until showTransactions first loads it, so the count check skips it until then. The
     * runnable reschedules itself every 4000 ms.
     */
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            // A null bannerPager means the views were never bound, so the loop drops all queued
            // callbacks instead of rescheduling.
            if (bannerPager == null) {
                handler.removeCallbacksAndMessages(null);
            } else {
                int count = bannerPager.getChildCount();
                if (count > 0) {
                    int item = (bannerPager.getCurrentItem() + 1) % count;
                    bannerPager.setCurrentItem(item);
                }
                if (smallBannerPager.getChildCount() > 0) {
                    int item = (smallBannerPager.getCurrentItem() + 1) % smallBannerPager.getChildCount();
                    smallBannerPager.setCurrentItem(item);
                }
                handler.postDelayed(this, 4000);
            }
        }
    };

    private LayoutInflater layoutInflater;

    public SecondScreenPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_second_screen_layout);
        bindViews();
        initView();
    }

    @Override
    protected void onStop() {
        // Stops the 4000 ms loop before the window stops, so it does not keep rescheduling after
        // the presentation is gone.
        stopAutoScroll();
        super.onStop();
    }

    public void stopAutoScroll() {
        // Clears every callback on this handler, bannerRunnable included; only initView posts it
        // again.
        handler.removeCallbacksAndMessages(null);
    }

    private void bindViews() {
        bannerPager = (ViewPager) findViewById(R.id.second_screen_big_banner);
        smallBannerPager = (ViewPager) findViewById(R.id.second_screen_small_banner);
        contentLayout = findViewById(R.id.second_screen_content_layout);

        avatarView = (ImageView) findViewById(R.id.second_screen_avatar);
        bookNameView = (TextView) findViewById(R.id.second_screen_book_name_tv);
        shoppingCartList = (ListView) findViewById(R.id.second_screen_shopping_cart_lv);

        discountAmountView = (MoneyTextView) findViewById(R.id.second_screen_discount_amount_tv);
        vipAmountView = (MoneyTextView) findViewById(R.id.second_screen_vip_amount_tv);
        totalAmountView = (MoneyTextView) findViewById(R.id.second_screen_total_amount_tv);
        eraseAmountView = (MoneyTextView) findViewById(R.id.second_screen_erase_tv);
        shouldPayView = (MoneyTextView) findViewById(R.id.second_screen_should_pay_tv);
        vipTextView = (TextView) findViewById(R.id.second_screen_vip_tv);
        discountTextView = (TextView) findViewById(R.id.second_screen_discount_tv);
    }

    private void initView() {
        layoutInflater = LayoutInflater.from(getContext());

        // Starts in idle mode with the big banner shown and the cart content hidden, the same
        // state showTransactions sets for an empty list.
        bannerPager.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        if (pendingAvatarRes != -1) {
            avatarView.setImageResource(pendingAvatarRes);
        }
        if (!TextUtils.isEmpty(bookName)) {
            bookNameView.setText(bookName);
        }

        // Only the big banner is loaded here; the small banner is loaded on the first non-empty
        // transaction list.
        loadBanner(bannerPager, bigBannerImages());
        handler.postDelayed(bannerRunnable, 4000);
    }

    /**
     * Inflates one ImageView per drawable id without attaching it to the pager, because
     * BannerPagerAdapter adds and removes the views itself. Each call sets a new adapter,
     * replacing any previous one on that pager.
     */
    private void loadBanner(ViewPager pager, int[] sources) {
        List<View> pageViews = new ArrayList<>();
        for (int imageSrc : sources) {
            ImageView imageView = (ImageView) layoutInflater.inflate(
                    R.layout.presentation_second_screen_banner_item, pager, false);
            imageView.setImageResource(imageSrc);
            pageViews.add(imageView);
        }

        BannerPagerAdapter adapter = new BannerPagerAdapter(getContext(), pageViews);
        // With an offscreen limit of 5 on each side and 3 or 5 images, every page stays attached.
        // getChildCount therefore equals the page count that the scroll loop uses as its modulus.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(adapter);
    }

    /**
     * Before onCreate the avatar view is null, so the value is parked for initView; after that it
     * is applied at once.
     */
    public void setAvatar(int avatarRes) {
        if (avatarView == null) {
            this.pendingAvatarRes = avatarRes;
        } else {
            avatarView.setImageResource(avatarRes);
        }
    }

    public void setBookName(String name) {
        if (bookNameView == null) {
            this.bookName = name;
        } else {
            bookNameView.setText(name);
        }
    }

    /**
     * A null or empty snapshot is dropped whole and the current screen stays as it is. An
     * INVALID_AVATAR value keeps whatever avatar is already shown.
     */
    public void bindSaleData(SecondScreenData data) {
        if (!SecondScreenData.isValid(data)) {
            return;
        }
        showTransactions(data.getTransactions());
        setAmounts(data.getTotalAmount(), data.getDiscountText(),
                data.getDiscountAmount(), data.getEraseAmount(), data.getShouldPayAmount());
        setVipInfo(data.getVipText(), data.getVipAmount());
        setBookName(data.getBookName());
        int avatarRes = data.getAvatarRes();
        if (avatarRes != SecondScreenData.INVALID_AVATAR) {
            setAvatar(avatarRes);
        }
    }

    /**
     * Created on the first non-empty list and reused afterwards; while it is null, the small
     * banner has not been loaded yet.
     */
    private CartAdapter transactionAdapter;

    public void showTransactions(List<Manifest.ManifestTransaction> transactions) {
        // A null or empty list switches back to the idle banner, and the adapter keeps its
        // previous data.
        if (transactions == null || transactions.size() == 0) {
            bannerPager.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            bannerPager.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // The first non-empty list builds the adapter and loads the small banner once; later
            // lists only replace the adapter's data.
            if (transactionAdapter == null) {
                transactionAdapter = new CartAdapter(getContext(), transactions, true);
                shoppingCartList.setAdapter(transactionAdapter);
                loadBanner(smallBannerPager, smallBannerImages());
            } else {
                transactionAdapter.setTransactions(transactions);
            }
        }
    }

    /**
     * Writes straight to the views, so it needs onCreate to have run first; unlike avatar and book
     * name, nothing is parked.
     */
    public void setAmounts(double totalAmount, String discountText,
                           double discountAmount, double eraseAmount, double shouldPayAmount) {
        totalAmountView.setAmount(totalAmount);
        discountAmountView.setAmount(discountAmount);
        eraseAmountView.setAmount(eraseAmount);
        shouldPayView.setAmount(shouldPayAmount);
        discountTextView.setText(discountText);
    }

    public void setVipInfo(String vipName, double vipDiscount) {
        vipTextView.setText(vipName);
        vipAmountView.setAmount(vipDiscount);
    }

    private int[] bigBannerImages() {
        return new int[]{R.drawable.pic_big_banner_1, R.drawable.pic_big_banner_2, R.drawable.pic_big_banner_3};
    }

    private int[] smallBannerImages() {
        return new int[]{R.drawable.pic_small_banner_1, R.drawable.pic_small_banner_2, R.drawable.pic_small_banner_3,
                R.drawable.pic_small_banner_4, R.drawable.pic_small_banner_5};
    }
}
