package com.erp.ccb.view.select;

/**
 * A choice in a VelveVoGridLayout: it carries a value (any) and a selected state. Java, because the
 * callers use both the accessor calls (setAny) and the property syntax (any = ..., isSelect).
 */
public interface ISelectView {

    Object getAny();

    void setAny(Object any);

    boolean isSelect();

    void setSelect(boolean select);
}
