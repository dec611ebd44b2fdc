/*
 * Lets one RecyclerView adapter show several row layouts by keeping ItemViewDelegates in a
 * SparseArray keyed by view type. getItemViewType asks the delegates in turn which one takes an
 * item and returns that delegate's key, and an item no delegate takes makes it throw.
 * onCreateViewHolder inflates the layout of the delegate under that key, and onBindViewHolder
 * binds through convert, which finds the delegate again from the holder's view type.
 */
package com.velvevo.application.base.view.recycler.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevo.application.base.view.recycler.base.ItemViewDelegate;
import com.velvevo.application.base.view.recycler.base.ViewHolder;
import com.velvevo.pub.ImageLoader;

import java.util.List;

/**
 * 多布局列表的adapter：每种布局一个ItemViewDelegate，按isForViewType为每一项选出第一个接受它的delegate。
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected ImageLoader mImageLoader;
    /**
     * true numbers the delegates in the order they were added; false uses each delegate's getItemViewType().
     */
    private final boolean mAutoViewType;
    private final SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<>();

    public MultiItemTypeAdapter(Context context, List<T> datas, ImageLoader imageLoader) {
        this(context, datas, imageLoader, true);
    }

    public MultiItemTypeAdapter(Context context, List<T> datas, ImageLoader imageLoader, boolean autoViewType) {
        mContext = context;
        mDatas = datas;
        mImageLoader = imageLoader;
        mAutoViewType = autoViewType;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        // The key is the count of delegates so far when numbering automatically or when the
        // delegate gives a negative type; e.g. without auto numbering, a delegate of type 5
        // followed by one of type -1 get keys 5 and 1.
        int viewType = mAutoViewType || delegate.getItemViewType() < 0 ? mDelegates.size() : delegate.getItemViewType();
        // A second delegate on a key already taken is refused, e.g. a -1 delegate numbered 0
        // followed by one declaring type 0.
        if (mDelegates.get(viewType) != null) {
            throw new IllegalArgumentException("An ItemViewDelegate is already registered for the viewType " + viewType);
        }
        mDelegates.put(viewType, delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        // SparseArray walks its keys in ascending order, so when several delegates accept an item
        // the lowest view type wins; that is the adding order only under auto numbering.
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.valueAt(i).isForViewType(item, position)) {
                return mDelegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate takes the item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = mDelegates.get(viewType);
        // Falls back to the parent's context when the adapter was built with a null one.
        Context context = mContext != null ? mContext : parent.getContext();
        return ViewHolder.createViewHolder(context, parent, delegate.getItemViewLayoutId(), mImageLoader);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    /**
     * Binds one item; here through the delegate of its view type. CommonAdapter's subclasses override it.
     */
    public void convert(ViewHolder holder, T t, int position) {
        mDelegates.get(holder.getItemViewType()).convert(holder, t, position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }
}
