/*
 * Callback pair for a list item string, one for selecting it and one for deleting it.
 */
package com.mivibex.view.searchdialog.custom;

/**
 * @description 点击监听接口
 */
public interface IOnItemClickListener {
    void onItemClick(String item);

    void onItemDeleteClick(String item);
}
