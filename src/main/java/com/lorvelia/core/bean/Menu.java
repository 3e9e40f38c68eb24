/*
 * Holds one menu entry: an icon, a title and the fragment it shows. The constructors take either
 * ready values or resource ids, and ids are resolved at once through the application context from
 * Utils.getApp().
 */
package com.lorvelia.core.bean;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;

public class Menu {
    public Drawable icon;
    public String title;
    public Fragment fragment;

    public Menu() {
    }

    public Menu(Drawable icon, String title, Fragment fragment) {
        this.icon = icon;
        this.title = title;
        this.fragment = fragment;
    }

    public Menu(Drawable icon, int title, Fragment fragment) {
        this.icon = icon;
        this.title = Utils.getApp().getString(title);
        this.fragment = fragment;
    }

    public Menu(int icon, String title, Fragment fragment) {
        // The drawable is looked up at construction time, so the id must name a valid drawable
        // resource.
        this.icon = Utils.getApp().getResources().getDrawable(icon);
        this.title = title;
        this.fragment = fragment;
    }

    public Menu(int icon, int title, Fragment fragment) {
        this.icon = Utils.getApp().getResources().getDrawable(icon);
        this.title = Utils.getApp().getString(title);
        this.fragment = fragment;
    }
}
