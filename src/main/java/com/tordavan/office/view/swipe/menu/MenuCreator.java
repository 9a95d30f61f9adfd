/*
 * Callback that fills the SwipeMenu it is given for one row.
 */
package com.tordavan.office.view.swipe.menu;

/**
 * 创建每一行的侧滑菜单
 */
public interface MenuCreator {

    void create(SwipeMenu menu);
}
