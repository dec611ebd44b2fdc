/*
 * Shows a bottom dialog for a product and its series: a header with the current product's image,
 * name, price, validity and delivery-fee reduction, a pager of SeriseFragment pages, and total
 * quantity and amount across totalList. The constructor hands over pages, titles and products.
 * onCreateView then runs initView, initData and initListeners in that order, because binding needs
 * the views and the listeners need the pager set up. A page change refreshes the header from the
 * first product of the current page and passes that product's id to the page's fragment. The
 * public upDatePro and upDateAmount refresh the header and the totals, and upDatePro stores
 * showPrice and showProductId for the click handlers.
 */
package com.erp.ccb.util;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.velvevo.erp.ccb.ProductBean;
import com.velvevo.pub.ImageLoader;
import com.erp.ccb.activity.DirectProDetail2ActivityKt;
import com.erp.ccb.activity.Product2ActivityKt;
import com.erp.ccb.fragment.SeriseFragment;
import com.erp.ccb.view.VelveVoTopTabScrollViewPager;
import com.google.android.material.tabs.TabLayout;
import com.belteno.ccb.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SeriseDialog extends DialogFragment {
    /**
     * One fragment per page, indexed in step with titleList and the pager position.
     */
    ArrayList<SeriseFragment> list;
    private VelveVoTopTabScrollViewPager viewPager;
    /**
     * Every product in the series; calculateAmount sums over it, and upDateAmount edits its
     * quantities in place.
     */
    private ArrayList<ProductBean> totalList;
    ArrayList titleList;
    private ImageLoader imageLoader;
    private ImageView ivClose, proImage, arrival_notice;
    private Button btnCommit;
    private TextView proName, proPrice, validity;
    private TextView orderPromptTv, transportLessrate, amountNum, totalAmount;
    private ConstraintLayout showProCl, validityCl, transportCl, transportFreeCl;
    private ProductBean product = null;
    /**
     * showPrice and showProductId hold the product currently in the header; the two fee rates hold
     * the smallest and largest rate found in totalList, as strings.
     */
    public String showPrice = "", showProductId = "", orderPrompt = "", imgUrl = "",minFeeReduceRate = "0",maxFeeReduceRate = "0";
    public boolean isTwoSerise = false, isShowPrice = true, isShowFeeReduceRate = true;
    public int showItem = 0;
    /**
     * An empty supplierId selects the flow that records dcId; otherwise mSupplierId is recorded
     * and the direct-supplier detail page is opened.
     */
    public String supplierId = "", mSupplierId = "", dcId = "", service = "";

    public SeriseDialog(ArrayList<SeriseFragment> fragmentList, ArrayList<String> titles, ImageLoader imageLoaderIn
            , ProductBean productIn, ArrayList<ProductBean> totalListIn, String orderPromptIn
            , boolean isTwoSeriseIn, int showItemIn, String supplierId,String service) {
        // References are stored as given, and onCreateView reads them later.
        list = fragmentList;
        totalList = totalListIn;
        titleList = titles;
        imageLoader = imageLoaderIn;
        product = productIn;
        orderPrompt = orderPromptIn;
        isTwoSerise = isTwoSeriseIn;
        showItem = showItemIn;
        this.supplierId = supplierId;
        this.service = service;
    }

    /**
     * Used by the system to restore a shown dialog, e.g. after a rotation. The product and pages
     * above are not kept, so onCreate closes such a dialog.
     */
    public SeriseDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (product == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog shows its content, which is
        // why it is set here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_serise_main, container, false);

        initView(view);
        initData();
        initListeners();

        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.getTabLayout().setElevation(0);
        }
        viewPager.getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);

        ivClose = view.findViewById(com.velvevo.oss.R.id.dialog_cancel);
        btnCommit = view.findViewById(R.id.serise_commit);

        proName = view.findViewById(R.id.pro_name);
        validity = view.findViewById(R.id.validity_name);
        validityCl = view.findViewById(R.id.validity_cl);
        proImage = view.findViewById(R.id.pro_image);
        transportLessrate = view.findViewById(R.id.transport_lessrate);
        proPrice = view.findViewById(R.id.pro_price);
        amountNum = view.findViewById(R.id.amount_num);
        totalAmount = view.findViewById(R.id.total_amount);
        showProCl = view.findViewById(R.id.constraintLayout1);
        orderPromptTv = view.findViewById(R.id.pro_description);
        transportCl = view.findViewById(R.id.transport_cl);
        transportFreeCl = view.findViewById(R.id.transport_free_cl);
        arrival_notice = view.findViewById(R.id.arrival_notice);

        // The order prompt is set once here and is not touched on page changes.
        orderPromptTv.setText(orderPrompt);
    }

    private void initData() {
        // The header price prefers the tax price and falls back to the order price when the tax
        // price is null.
        if (product.getTaxPrice() == null) {
            showPrice = product.getOrderPrice();
        } else {
            showPrice = product.getTaxPrice();
        }

        // Min and max start from the first product's rate when it has one, otherwise both stay
        // "0". Example: rates "5" and "10" give min "5" and max "10"; rates "", "5", "10" leave
        // min at "0" and give max "10".
        if (totalList.size() > 0 && totalList.get(0).getDeliveryFeeReduceRate() != null && !totalList.get(0).getDeliveryFeeReduceRate().isEmpty()) {
                minFeeReduceRate = totalList.get(0).getDeliveryFeeReduceRate();
                maxFeeReduceRate = totalList.get(0).getDeliveryFeeReduceRate();
            }
        // Null or empty rates are skipped; all other rates must parse as doubles, or parseDouble
        // throws.
        for (int i = 0; i < totalList.size(); i++) {
            if (totalList.get(i).getDeliveryFeeReduceRate() == null || totalList.get(i).getDeliveryFeeReduceRate().isEmpty()) {
                continue;
            }
            if (Double.parseDouble(totalList.get(i).getDeliveryFeeReduceRate()) <= Double.parseDouble(minFeeReduceRate)) {
                minFeeReduceRate = totalList.get(i).getDeliveryFeeReduceRate();
            }
            if (Double.parseDouble(totalList.get(i).getDeliveryFeeReduceRate()) >= Double.parseDouble(maxFeeReduceRate)) {
                maxFeeReduceRate = totalList.get(i).getDeliveryFeeReduceRate();
            }
        }
        // Equal strings, as when every rate is the same or none is set, switch off showing the
        // range.
        if (minFeeReduceRate.equals(maxFeeReduceRate)){
            isShowFeeReduceRate = false;
        }

        // The image source falls back from imgUrl to productImgUrl to productUrl.
        if (product.getImgUrl() != null && !product.getImgUrl().isEmpty()) {
            imgUrl = product.getImgUrl();
        } else if (product.getProductImgUrl() != null && !product.getProductImgUrl().isEmpty()) {
            imgUrl = product.getProductImgUrl();
        } else {
            imgUrl = product.getProductUrl();
        }
        // Copies the DistDCId value into the DistDcId property, which upDateArrivalNotice reads
        // into dcId.
        if (product.getDistDCId() != null) {
            product.setDistDcId(product.getDistDCId());
        }

        upDateArrivalNotice(product);

        // Passes false, so the fragments are not refreshed; the pager is only set up further down.
        upDatePro(product, imgUrl, product.getProductName(), product.getDeliveryFeeReduceRate(),showPrice, product.getProductId(), false);

        if (isTwoSerise) {
            viewPager.getTabLayout().setVisibility(View.VISIBLE);
        } else {
            viewPager.getTabLayout().setVisibility(View.GONE);
            viewPager.getDivider().setVisibility(View.GONE);
        }
        // The pages are installed before setCurrentItem selects showItem, and onPageChanged then
        // sets the arrows for that page.
        viewPager.initViewPager(getChildFragmentManager(), list, titleList);

        viewPager.getViewPager().setCurrentItem(showItem);

        calculateAmount();
        onPageChanged();
    }

    public void upDateArrivalNotice(ProductBean pro){
        if (pro.getShowArrivalNoticeButton()) {
            arrival_notice.setVisibility(View.VISIBLE);

        } else {
            arrival_notice.setVisibility(View.GONE);

        }
        if (supplierId.isEmpty()){
            dcId = pro.getDistDcId();
        }else {
            mSupplierId = pro.getSupplierId();
        }
    }

    /**
     * 计算价格
     */
    private void calculateAmount() {
        // Sums tax price times quantity, and the quantities, over totalList with BigDecimal, so no
        // float rounding enters. Example: prices "12.50" and "3" with quantities "2" and "4" give
        // 37.00 and 6. Every product needs numeric price and quantity strings, or the BigDecimal
        // constructor throws.
        BigDecimal allMoney = new BigDecimal("0");
        BigDecimal num = new BigDecimal("0");


        for (ProductBean productBean : totalList) {
            BigDecimal priceInDb = new BigDecimal(productBean.getTaxPrice());
            BigDecimal qty = new BigDecimal(productBean.getOrderQty());
            allMoney = allMoney.add(priceInDb.multiply(qty));
            num = num.add(qty);

        }

        amountNum.setText(num + "");
        totalAmount.setText(UtilKt.formatMoney(getActivity(),allMoney + ""));
    }

    private void initListeners() {
        showProCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty supplierId opens the plain product page; otherwise the direct-supplier
                // page opens with supplierId and service. Both use the showProductId stored by
                // upDatePro.
                if (supplierId.isEmpty()) {
                    Product2ActivityKt.gotoProduct2Activity(getActivity(), showProductId);
                }else {
                    DirectProDetail2ActivityKt.gotoDirectProDetail2Activity(getActivity(), showProductId,supplierId,service);
                }
                getActivity().overridePendingTransition(com.velvevo.oss.R.anim.pub_activity_right_in, com.velvevo.oss.R.anim.pub_activity_left_out);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewPager.getClLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page left, but never below the first page; the right arrow is bounded
                // by the size of titleList.
                if (viewPager.getViewPager().getCurrentItem() > 0) {
                    viewPager.getViewPager().setCurrentItem(viewPager.getViewPager().getCurrentItem() - 1);
                }
            }
        });

        viewPager.getClRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleList.size() > viewPager.getViewPager().getCurrentItem() + 1) {
                    viewPager.getViewPager().setCurrentItem(viewPager.getViewPager().getCurrentItem() + 1);
                }
            }
        });

        viewPager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs on every scroll state change, including drag, settle and idle, so a single
                // swipe can refresh the header more than once.
                onPageChanged();
                try {
                    int position = viewPager.getViewPager().getCurrentItem();
                    SeriseFragment seriseFragment = list.get(position);
                    // The header follows the first product of the current page; any exception,
                    // such as an empty page, is swallowed and the header keeps its previous
                    // content.
                    ProductBean product = (ProductBean) seriseFragment.getList().get(0);

                    // Passes true, so every page re-reads the show price and redraws.
                    upDatePro(product, product.getImgUrl(), product.getProductName(),product.getDeliveryFeeReduceRate(), product.getTaxPrice(), product.getProductId(), true);

                    String mSupplierId = "";
                    if (product.getSupplierId()!=null&&!product.getSupplierId().isEmpty()){
                        mSupplierId = product.getSupplierId();
                    }
                    // Gives the page the product id together with its supplier id, or an empty
                    // string when none is set.
                    seriseFragment.notifyReceiversed(product.getProductId(),mSupplierId,service);
                } catch (Exception e) {

                }
            }
        });

        arrival_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests an arrival notice on the current page with dcId, showProductId and
                // supplierId, as last stored by upDateArrivalNotice and upDatePro.
                list.get(viewPager.getViewPager().getCurrentItem()).loadArrivalNotice(dcId,showProductId,supplierId);
            }
        });
    }

    private void onPageChanged() {
        // Arrows are made visible only when there are more than three titles: the right arrow
        // while not on the last page, the left arrow from the second page on. INVISIBLE keeps
        // their space at the ends. Example: five titles on the last page hide the right arrow and
        // show the left one; with three titles on a middle page, visibility is left as it was.
        if (titleList != null && titleList.size() > 3 && viewPager.getViewPager().getCurrentItem() < titleList.size() - 1) {
            viewPager.getClRight().setVisibility(View.VISIBLE);
        } else if (titleList != null && titleList.size() - 1 == viewPager.getViewPager().getCurrentItem()) {
            viewPager.getClRight().setVisibility(View.INVISIBLE);
        }

        if (titleList != null && titleList.size() > 3 && viewPager.getViewPager().getCurrentItem() >= 1) {
            viewPager.getClLeft().setVisibility(View.VISIBLE);
        } else if (titleList != null && viewPager.getViewPager().getCurrentItem() == 0) {
            viewPager.getClLeft().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so it is configured here: anchored at the bottom,
        // full width, content height, with a transparent background.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setWindowAnimations(com.velvevo.oss.R.style.PubDialogStyle_Bottom);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

            WindowManager windowManager;
            DisplayMetrics dm = new DisplayMetrics();
            if (getActivity() != null) {
                windowManager = getActivity().getWindowManager();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);
                }
            }
        }
    }

    public void upDatePro(ProductBean pro, String imgUrl, String name, String feeReduceRate,String price, String id, boolean isNotifyData) {
        // The validity row is hidden when the product has no validity; otherwise value and unit
        // are joined with no separator.
        if (pro.getValidity() == null || pro.getValidity().isEmpty()) {
            validityCl.setVisibility(View.GONE);
        } else {
            validityCl.setVisibility(View.VISIBLE);
            validity.setText(pro.getValidity() + pro.getValidityUnit());
        }
        proName.setText(name);
        imageLoader.showImage(getActivity(), proImage, imgUrl, -1, -1);
        // The delivery-fee row shows when there is no supplierId or when a service is set;
        // otherwise the free-delivery row shows instead. A null rate is displayed as 0%.
        if (supplierId.isEmpty() || !service.isEmpty()) {
            transportCl.setVisibility(View.VISIBLE);
            transportFreeCl.setVisibility(View.GONE);

            if (feeReduceRate==null){feeReduceRate = "0";}
            transportLessrate.setText(feeReduceRate + "%");
        } else {
            transportCl.setVisibility(View.GONE);
            transportFreeCl.setVisibility(View.VISIBLE);
        }
        proPrice.setText(UtilKt.formatMoney(getActivity(), price));
        // Kept for the header click and the arrival-notice handlers.
        showPrice = price;
        showProductId = id;
        // Only callers passing true, such as a page change, make every page reload its show price
        // and redraw.
        if (list != null && list.size()>0&&isNotifyData) {
            for (SeriseFragment f : list) {
                f.initShowPrice();
                f.notifyDataSetChanged();
            }
        }
        upDateArrivalNotice(pro);
    }

    public void upDateAmount(String id,String num){
        if (totalList != null && totalList.size() > 0) {
            for (ProductBean product : totalList) {
                String supplierId = "";
                if (product.getSupplierId()!=null&&!product.getSupplierId().isEmpty()){
                    supplierId = product.getSupplierId();
                }
                // A product matches by its id alone or by its id followed by its supplier id; for
                // example, id "P1" with supplier "S9" matches "P1" or "P1S9". Every match takes
                // the new quantity, and the totals are then recomputed.
                if (id.equals(product.getProductId()) || id.equals(product.getProductId() + supplierId)) {
                    product.setOrderQty(num);
                }
            }
        }
        calculateAmount();
    }
}
