/*
 * Single callback that receives the keyword string when a search is triggered.
 */
package com.mivibex.view.searchdialog.custom;

/**
 * @description 点击监听
 */
public interface IOnSearchClickListener {
    void OnSearchClick(String keyword);
}
