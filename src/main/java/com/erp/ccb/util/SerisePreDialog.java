/*
 * Shows a dialog pinned to the bottom of the screen for reserve products. It has a header with the
 * image, name, rate and price, a prompt subtitle, a pager of SerisePreFragment pages with left and
 * right arrow buttons, and running totals of quantity and amount over totalList. The constructor
 * supplies the pages, titles, order lines, product and display settings; onCreateView finds the
 * views, fills them, then wires the listeners. Each page change reloads the header from the first
 * product of the current page and notifies that page's fragment. Batch add-to-cart and clear-all
 * are handed to the current page's fragment. upDateAmount and upDateMoreAmount write quantities
 * into matching order lines and recompute the totals.
 */
package com.erp.ccb.util;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import androidx.viewpager.widget.ViewPager;

import com.velvevo.erp.ccb.ProductBean;
import com.velvevo.pub.ImageLoader;
import com.erp.ccb.activity.mine.preManager.PreProductDetailActivity;
import com.erp.ccb.fragment.SerisePreFragment;
import com.erp.ccb.view.VelveVoTopTabScrollViewPager;
import com.google.android.material.tabs.TabLayout;
import com.belteno.ccb.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SerisePreDialog extends DialogFragment {

    private ImageView ivClose;
    private VelveVoTopTabScrollViewPager viewPager;

    private ImageLoader imageLoader;
    private Button btnCommit;
    private ProductBean product=null ;
    
    private ImageView proImage;
    private TextView proName;
    private TextView transportLessrate;
    private TextView proPrice,amountNum,totalAmount;
    private TextView orderPromptTv;
    private ConstraintLayout showProCl;
    private TextView seriseAddCartMore;
    private TextView clearAll;

    public String showPrice="";
    /**
     * Set to true in initData when any order line's taxPrice differs from the header price;
     * nothing here sets it back to false.
     */
    public boolean isShowPrice=false;
    public String showProductId="";
    /**
     * Subtitle text that initView puts into the prompt view.
     */
    public String orderPrompt="";
    public String imgUrl="";
    /**
     * When true, the tab strip stays visible; otherwise the tab strip and divider are hidden.
     */
    public  boolean isTwoSerise=false;
    /**
     * Page index selected when the pager is first filled.
     */
    public int showItem=0;
    /**
     * Sent with showProductId to the detail screen when the header is clicked.
     */
    public  String reserveId="";

    ArrayList<SerisePreFragment> list;
    ArrayList titleList;
    /**
     * Order lines whose taxPrice and orderQty feed the totals; the update methods edit these same
     * bean objects, which the caller also holds.
     */
    private ArrayList<ProductBean> totalList ;

    /**
     * Stores every argument by reference; nothing is read until onCreateView.
     */
    public SerisePreDialog(ArrayList<SerisePreFragment> list,ArrayList<String> titleList, ImageLoader imageLoader,ProductBean product,ArrayList<ProductBean>totalList
    ,String orderPrompt,boolean isTwoSerise,int showItem,String reserveId) {
        this.list=list;
        this.totalList=totalList;//全部产品的集合刷新用
        this.titleList=titleList;
        this.imageLoader = imageLoader;
        this.product=product;
        this.orderPrompt=orderPrompt;
        this.isTwoSerise=isTwoSerise;
        this.showItem=showItem;
        this.reserveId=reserveId;
    }

    /**
     * Used by the system to restore a shown dialog, e.g. after a rotation. The product and lists
     * above are not kept, so onCreate closes such a dialog.
     */
    public SerisePreDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (product == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the layout is inflated. initView must run before
        // initData, because initData writes into the views it finds.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_serise_pre_main, container, false);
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
        proImage = view.findViewById(R.id.pro_image);
        transportLessrate=view.findViewById(R.id.transport_lessrate);
        proPrice=view.findViewById(R.id.pro_price);
        amountNum=view.findViewById(R.id.amount_num);
        totalAmount=view.findViewById(R.id.total_amount);
        showProCl=view.findViewById(R.id.constraintLayout1);
        orderPromptTv=view.findViewById(R.id.pro_description);
        seriseAddCartMore=view.findViewById(R.id.serise_add_cart_more);
        clearAll=view.findViewById(R.id.serise_clear);
        orderPromptTv.setText(orderPrompt);//副标题
    }

    private void initData() {
        // The header price is taxPrice, or orderPrice when taxPrice is null.
        if(product.getTaxPrice()==null){
            showPrice=product.getOrderPrice();
        }else{
            showPrice=product.getTaxPrice();
        }
        // Example: header price "10" with lines priced "10" and "12" sets isShowPrice true. It
        // stays false only when every line's taxPrice equals the header price.
        for(int i=0;i<totalList.size();i++){
            if(!showPrice.equals(totalList.get(i).getTaxPrice())){
                isShowPrice=true;
            }
        }
        // If both image URLs are null, imgUrl keeps its previous value.
        if(product.getImgUrl()!=null&&!product.getImgUrl().isEmpty()) {
            imgUrl=product.getImgUrl();
        }else  if(product.getProductImgUrl()!=null) {
            imgUrl=product.getProductImgUrl();
        }
        // The header uses showPrice. The empty rate makes the rate view read just "%".
        upDatePro(imgUrl, product.getProductName(), "",showPrice,product.getReserveProductId(),false);

        if(isTwoSerise) {
            viewPager.getTabLayout().setVisibility(View.VISIBLE);
        }else{
            viewPager.getTabLayout().setVisibility(View.GONE);
            viewPager.getDivider().setVisibility(View.GONE);
        }
        // Pages go through the child fragment manager so they belong to this dialog; showItem is
        // selected before totals and arrows are computed.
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
        totalAmount.setText(UtilKt.formatMoney(getActivity(),""+amount));//总金额
    }

    private void initListeners() {
        showProCl.setOnClickListener(new View.OnClickListener() {//进入详情界面
            @Override
            public void onClick(View v) {
                // Opens the reserve product detail screen for the product shown in the header,
                // passing the source screen name, reserveId and showProductId as extras, then
                // plays a slide-in transition.
                Bundle args = new Bundle();
                args.putString("from", "PreOrdProductActivity");
                args.putString("reserveId", reserveId);
                args.putString("reserveProductId", showProductId);
                Intent intent = new Intent(getActivity(),PreProductDetailActivity.class);
                intent.putExtras(args);
                startActivity(intent);
                getActivity().overridePendingTransition(com.velvevo.oss.R.anim.pub_activity_right_in,com.velvevo.oss.R.anim.pub_activity_left_out);
            }

        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Commit only closes the dialog, the same as the close icon.
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dismiss();
            }
        });

        // Moves back one page unless the pager is already on page 0.
        viewPager.getClLeft().setOnClickListener(new View.OnClickListener() {//左一个
            @Override
            public void onClick(View v) {
                if (viewPager.getViewPager().getCurrentItem() > 0) {
                    viewPager.getViewPager().setCurrentItem(viewPager.getViewPager().getCurrentItem() - 1);
                }
            }
        });
        // Moves forward only while a later title exists. Example: 4 titles on page 3 gives 4 > 4,
        // so nothing moves.
        viewPager.getClRight().setOnClickListener(new View.OnClickListener() {//右一个
            @Override
            public void onClick(View v) {
                if (titleList.size()>(viewPager.getViewPager().getCurrentItem()+1)) {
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

            // Runs on each scroll state change, and a single swipe or animated page change
            // produces several of these, so the refresh repeats. It first updates the arrows. The
            // header then takes the first product of the current page but keeps the current
            // showPrice, and passing true makes every page refresh its shown price. Any exception,
            // such as from an empty page list, is swallowed and leaves the header unchanged.
            @Override
            public void onPageScrollStateChanged(int state) {
                onPageChanged();
                try{
                    int viewPagerItem = viewPager.getViewPager().getCurrentItem();
                    SerisePreFragment fragment = list.get(viewPagerItem);
                    ProductBean bean=(ProductBean) fragment.getList().get(0);//选中第一个
                    upDatePro(bean.getImgUrl(), bean.getProductName(), "",showPrice,bean.getReserveProductId(),true);

                    fragment.notifyReceiversed(bean);
                }catch (Exception e){
                }


            }
        });
        seriseAddCartMore.setOnClickListener(new View.OnClickListener() {//批量加入购物车
            @Override
            public void onClick(View v) {
                // The batch add is done by the fragment of the page currently shown; any exception
                // is swallowed.
                try{
                    int viewPagerItem = viewPager.getViewPager().getCurrentItem();
                    SerisePreFragment fragment = list.get(viewPagerItem);//获得list中对应的fragment;
                    fragment.addCartMore();
                }catch (Exception e){
                }

            }
        });
        clearAll.setOnClickListener(new View.OnClickListener() {//清除全部
            @Override
            public void onClick(View v) {
                // The fragment of the page currently shown clears its own items; any exception is
                // swallowed.
                try{
                    int viewPagerItem = viewPager.getViewPager().getCurrentItem();
                    SerisePreFragment fragment = list.get(viewPagerItem);
                    fragment.clearCartAll();
                }catch (Exception e){
                }
            }
        });

    }

    /**
     * The right arrow shows with more than three titles and a later page, and hides on the last
     * page. The left arrow shows with more than three titles past page 0, and hides on page 0.
     * Other cases keep the current visibility. Example: 5 titles on page 4 gives right hidden,
     * left shown.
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
        // The window gets a transparent background. When an activity and its window manager are
        // available, it is pinned to the bottom at full width and content height.
        Window window = getDialog().getWindow();
        if (window!=null) {
            WindowManager.LayoutParams layoutParams;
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
     * in showPrice. With isUpDateAmount true and pages present, each fragment re-reads its shown
     * price and redraws.
     */
    public void upDatePro(String imgUrl,String proNameStr,String transportLessrate,String proPriceString,String showProductId,boolean isUpDateAmount){
        proName.setText(proNameStr);
        Log.d("imgUrl","=================imgUrl:"+imgUrl);
        imageLoader.showImage(getActivity(),proImage,imgUrl,-1,-1);
        if(transportLessrate==null){
            transportLessrate="0";
        }
        this.transportLessrate.setText(transportLessrate+'%');
        proPrice.setText(UtilKt.formatMoney(getActivity(),proPriceString));
        this.showPrice=proPriceString;//选中改变了显示的价格
        this.showProductId=showProductId;
        if(list!=null&&list.size()>0&&isUpDateAmount){//刷新各页的显示价格
            for (SerisePreFragment fragment :list) {
                fragment.initShowPrice();
                fragment.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the quantity on every order line with this reserve product id, then recomputes totals
     * even when nothing matched. A line with a null id never matches.
     */
    public void upDateAmount(String reserveProductId,String amount){//刷新产品数量
        if(totalList!=null&&totalList.size()>0){
        for (ProductBean bean :totalList) {
            if(reserveProductId.equals(bean.getReserveProductId())){
                bean.setOrderQty(amount);
            }
        }
        }
        calculateAmount();
    }

    /**
     * Gives the same quantity to every line whose reserve product id is in the list, checking each
     * line against each id. Duplicate ids only repeat the same write, and totals are recomputed
     * once at the end.
     */
    public void upDateMoreAmount(List<String> reserveProductIds,String amount){//刷新产品数量
        if(totalList!=null&&totalList.size()>0){
            for (ProductBean bean :totalList) {
                for (String reserveProductId: reserveProductIds ) {
                    if(reserveProductId.equals(bean.getReserveProductId())){
                        bean.setOrderQty(amount);
                    }
                }
            }
        }
        calculateAmount();
    }
}
