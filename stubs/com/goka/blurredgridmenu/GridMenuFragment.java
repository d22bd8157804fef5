// Stand-in for blurredgridmenu's GridMenuFragment: a grid of icon-and-title items over a background; a tap calls the listener.
package com.goka.blurredgridmenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GridMenuFragment extends Fragment {
    public interface OnClickMenuListener {
        void onClickMenu(GridMenu gridMenu, int position);
    }

    private List<GridMenu> menus = new ArrayList<GridMenu>();
    private OnClickMenuListener listener;

    public static GridMenuFragment newInstance(int backgroundDrawable) {
        GridMenuFragment fragment = new GridMenuFragment();
        Bundle args = new Bundle();
        args.putInt("background", backgroundDrawable);
        fragment.setArguments(args);
        return fragment;
    }

    public void setupMenu(List<GridMenu> menus) {
        this.menus = menus;
    }

    public void setOnClickMenuListener(OnClickMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = inflater.getContext();
        final float dp = ctx.getResources().getDisplayMetrics().density;
        GridView grid = new GridView(ctx);
        grid.setNumColumns(3);
        grid.setGravity(Gravity.CENTER);
        grid.setVerticalSpacing((int) (16 * dp));
        grid.setPadding(0, (int) (32 * dp), 0, 0);
        grid.setBackgroundResource(getArguments().getInt("background"));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return menus.size();
            }

            @Override
            public Object getItem(int position) {
                return menus.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout cell = new LinearLayout(ctx);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView icon = new ImageView(ctx);
                icon.setImageResource(menus.get(position).drawable);
                cell.addView(icon, new LinearLayout.LayoutParams((int) (56 * dp), (int) (56 * dp)));
                TextView title = new TextView(ctx);
                title.setText(menus.get(position).getTitle());
                title.setTextColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                cell.addView(title);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onClickMenu(menus.get(position), position);
            }
        });
        return grid;
    }
}
