/*
 * Shows a dialog pinned to the bottom of the screen for one product. It has a header with the
 * image, name, delivery fee reduce rate and price, an optional validity row, a pager of
 * SerisePeriodFragment pages whose tab strip is hidden, and running totals of quantity and amount.
 * The constructor supplies the pages, titles, order lines and product. Public fields such as
 * showItem, supplierId and service should be set before the view is built. After that, upDatePro
 * replaces the header and upDateAmount writes new quantities into matching order lines and
 * recomputes the totals.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.velvevo.erp.ccb.ProductBean;
import com.velvevo.pub.ImageLoader;
import com.erp.ccb.activity.DirectProDetail2ActivityKt;
import com.erp.ccb.activity.Product2ActivityKt;
import com.erp.ccb.fragment.SerisePeriodFragment;
import com.erp.ccb.view.VelveVoTopTabScrollViewPager;
import com.google.android.material.tabs.TabLayout;
import com.belteno.ccb.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SerisePeriodDialog extends DialogFragment {

    private ImageView ivClose;
    private VelveVoTopTabScrollViewPager viewPager;

    private ImageLoader imageLoader;
    private Button btnCommit;
    private ProductBean product=null;
    
    private ImageView proImage;
    private TextView proName;
    private TextView transportLessrate;
    private TextView proPrice,amountNum,totalAmount;
    private ConstraintLayout validityCl;
    private TextView validity,orderPromptTv;
    private ConstraintLayout showProCl;
    
    /**
     * Raw price string the header last received; for product type "2", initData first sets it to
     * the single period price or a min-max range.
     */
    public String showPrice="";
    public boolean isShowPrice=true;
    /**
     * False when the product's minimum and maximum delivery fee reduce rates match; only initData
     * for product type "2" changes it.
     */
    public boolean isShowFeeReduceRate=true;
    public String showProductId="";
    /**
     * Replaced by upDatePro only when a non-empty period id is passed, so an empty one keeps the
     * last value.
     */
    public String periodId="";
    public String imgUrl="";
    public int showItem=0;

    /**
     * Empty sends header clicks to the plain product detail screen; otherwise the direct-supplier
     * detail screen receives this id and service.
     */
    public String supplierId="";
    public String service="";

    ArrayList<SerisePeriodFragment> list;
    ArrayList titleList;
    /**
     * Order lines whose taxPrice and orderQty feed the totals; upDateAmount edits these same bean
     * objects, which the caller also holds.
     */
    private ArrayList<ProductBean> totalList;


    public SerisePeriodDialog(ArrayList<SerisePeriodFragment> list,ArrayList<String> titleList,ArrayList<ProductBean>totalList, ImageLoader imageLoader,ProductBean product) {
        this.list=list;
        this.titleList=titleList;
        this.totalList=totalList;
        this.imageLoader = imageLoader;
        this.product=product;
    }

    /**
     * Used by the system to restore a shown dialog, e.g. after a rotation. The lists and product
     * above are not kept, so onCreate closes such a dialog.
     */
    public SerisePeriodDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(product==null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated. initView must run before
        // initData, because initData writes into the views it finds.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_serise_period_main, container, false);
        initView(view);
        initData();
        initListeners();
        return view;
    }

    private void initView(View view) {
        viewPager =  view.findViewById(R.id.viewPager);
        if(Build.VERSION.SDK_INT>=21){
            viewPager.getTabLayout().setElevation(0f);
        }
        viewPager.getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);
        ivClose = view.findViewById(com.velvevo.oss.R.id.dialog_cancel);
        btnCommit = view.findViewById(R.id.serise_commit);
        proName = view.findViewById(R.id.pro_name);
        validityCl =view.findViewById(R.id.validity_cl);
        validity=view.findViewById(R.id.validity_name);
        proImage = view.findViewById(R.id.pro_image);
        transportLessrate=view.findViewById(R.id.transport_lessrate);
        proPrice=view.findViewById(R.id.pro_price);
        amountNum=view.findViewById(R.id.amount_num);
        totalAmount=view.findViewById(R.id.total_amount);
        showProCl=view.findViewById(R.id.constraintLayout1);
        orderPromptTv=view.findViewById(R.id.pro_description);
    }

    private void initData() {
        // For type "2", the price and rate come from period ranges. Example: prices "8" and "12"
        // give "8-" plus the formatted 12, and rates "3" and "5" store "3%-5" in the product,
        // which upDatePro shows as "3%-5%".
        if(product.getProductType()!=null&&product.getProductType().equals("2")){
            if(product.getMinPeriodPrice().equals(product.getMaxPeriodPrice())){
                showPrice=product.getMinPeriodPrice();
            }else{
                showPrice=product.getMinPeriodPrice()+"-"+UtilKt.formatMoney(getActivity(),product.getMaxPeriodPrice());
            }
            if(product.getMinDeliveryFeeReduceRate().equals(product.getMaxDeliveryFeeReduceRate())){
                product.setDeliveryFeeReduceRate(product.getMinDeliveryFeeReduceRate());
                isShowFeeReduceRate=false;
            }else{
                isShowFeeReduceRate=true;
                product.setDeliveryFeeReduceRate(product.getMinDeliveryFeeReduceRate()+"%-"+product.getMaxDeliveryFeeReduceRate());
            }

        }

        // Validity value and unit are joined with no space; with no validity, the whole row is
        // removed from the layout.
        if(product.getValidity()!=null&&!product.getValidity().isEmpty()) {
            validity.setText(product.getValidity() + product.getValidityUnit()); //有效期
        }else {
            validityCl.setVisibility(View.GONE);
        }
        // Prefers imgUrl and falls back to productImgUrl when imgUrl is null or empty.
        if(product.getImgUrl()!=null&&!product.getImgUrl().isEmpty()){
            imgUrl=product.getImgUrl();
        }else{
            imgUrl=product.getProductImgUrl();
        }
        upDatePro(imgUrl, product.getProductName(), product.getDeliveryFeeReduceRate(),showPrice,product.getProductId(),product.getPeriodId(),false);

        viewPager.getTabLayout().setVisibility(View.GONE);
        viewPager.getDivider().setVisibility(View.GONE);

        orderPromptTv.setVisibility(View.GONE);//不让显示
            // Pages go through the child fragment manager so they belong to this dialog; showItem
            // is selected before totals and arrows are computed.
            viewPager.initViewPager(getChildFragmentManager(), list, titleList);
            viewPager.getViewPager().setCurrentItem(showItem);
        calculateAmount();
        onPageChanged();
    }

    /**
     * Sums taxPrice times orderQty over every order line in BigDecimal, so decimal strings stay
     * exact. Example: 2.50 x 4 and 1.00 x 3 give quantity 7 and amount 13.00. A null or
     * non-numeric string makes the BigDecimal constructor throw.
     */
    private void calculateAmount() {//计算金额
        BigDecimal amount=new BigDecimal("0");
        BigDecimal orderQty=new BigDecimal("0");
        for (ProductBean bean : totalList ) {
            BigDecimal price=new BigDecimal(bean.getTaxPrice()) ;
            BigDecimal qty=new BigDecimal(bean.getOrderQty());
            amount=amount.add(price.multiply(qty));
            orderQty=orderQty.add(qty);
        }
        amountNum.setText(""+orderQty); //产品数量
        totalAmount.setText(UtilKt.formatMoney(getActivity(),""+amount));
    }

    private void initListeners() {
        // Opens the detail screen for showProductId, which upDatePro keeps current, then plays a
        // slide-in transition on the host activity.
        showProCl.setOnClickListener(new View.OnClickListener() {//进入详情界面
            @Override
            public void onClick(View v) {
                if(supplierId.isEmpty()){
                    Product2ActivityKt.gotoProduct2Activity(getActivity(),showProductId);
                }else{
                    DirectProDetail2ActivityKt.gotoDirectProDetail2Activity(getActivity(),showProductId,supplierId,service);
                }
                getActivity().overridePendingTransition(com.velvevo.oss.R.anim.pub_activity_right_in,com.velvevo.oss.R.anim.pub_activity_left_out);
            }

        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * The right arrow shows with more than three titles and a later page, and hides on the last
     * page. The left arrow shows with more than three titles past page 0, and hides on page 0.
     * Other cases keep the current visibility. Example: 5 titles on page 0 gives right shown, left
     * hidden. In this dialog it runs once, from initData.
     */
    private void onPageChanged(){//加空值处理
        if (titleList!=null&&titleList.size()>3&&(viewPager.getViewPager().getCurrentItem()<titleList.size()-1)) {
            viewPager.getClRight().setVisibility(View.VISIBLE);
        }else {
            if(titleList!=null&&((titleList.size()-1)==viewPager.getViewPager().getCurrentItem()))
                viewPager.getClRight().setVisibility(View.INVISIBLE);
        }
        if (titleList!=null&&titleList.size()>3&&viewPager.getViewPager().getCurrentItem()>=1){
            viewPager.getClLeft().setVisibility(View.VISIBLE);
        }else {
            if(titleList!=null&&viewPager.getViewPager().getCurrentItem()==0)
                viewPager.getClLeft().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window gets the bottom dialog animation and a transparent background. When an
        // activity and its window manager are available, it is pinned to the bottom at full width
        // and content height.
        Window window = getDialog().getWindow();
        if (window!=null) {
            WindowManager.LayoutParams layoutParams;
            window.setWindowAnimations(com.velvevo.oss.R.style.PubDialogStyle_Bottom);
            //背景透明
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            DisplayMetrics dm = new DisplayMetrics();
            if(getActivity()!=null){
                WindowManager windowManager =getActivity().getWindowManager();
                if(windowManager!=null){
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.BOTTOM;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    /**
     * A null rate shows as "0%". The price is formatted for display, while the raw string is kept
     * in showPrice. showProductId changes on every call.
     */
    public void upDatePro(String imgUrl,String proNameStr,String transportLessrate,String proPriceString,String showProductId,String periodId,boolean isUpDateAmount){
        proName.setText(proNameStr);
        imageLoader.showImage(getActivity(),proImage,imgUrl,-1,-1);
        if(transportLessrate==null){
            transportLessrate="0";
        }
        this.transportLessrate.setText(transportLessrate+'%');
        proPrice.setText(UtilKt.formatMoney(getActivity(),proPriceString));
        this.showPrice=proPriceString;//选中改变了显示的价格
        this.showProductId=showProductId;
        if(periodId!=null&&!periodId.isEmpty()){
            this.periodId=periodId;
        }
    }

    /**
     * A line matches on its product id alone, or on its product id joined with its non-empty
     * period id. Example: product "P1" with period "07" matches "P1" or "P107". Each match gets
     * the new quantity, and totals are recomputed even when nothing matched.
     */
    public void upDateAmount(String productId,String amount){//刷新产品数量
        if(totalList!=null&&totalList.size()>0){
        for (ProductBean bean :totalList) {
            String pId="";
           if((bean.getPeriodId()!=null)&&(!bean.getPeriodId().isEmpty())){
                pId=bean.getPeriodId();//有分期id 时按产品id+分期id 匹配
            }
            if(productId.equals(bean.getProductId())||productId.equals(bean.getProductId()+pId)){
                bean.setOrderQty(amount);
            }
        }
        }
        calculateAmount();

    }
}
