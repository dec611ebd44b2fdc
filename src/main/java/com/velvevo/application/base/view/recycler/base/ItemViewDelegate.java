package com.velvevo.application.base.view.recycler.base;

/**
 * One kind of row of a MultiItemTypeAdapter: its layout, which items it takes, and how it binds them.
 * Java, so implementations may declare the holder and the item nullable or not.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);

    /**
     * The view type this delegate stands for when the adapter is told to use the delegates' own types;
     * -1 lets the adapter number the delegate in the order it was added.
     */
    default int getItemViewType() {
        return -1;
    }
}
