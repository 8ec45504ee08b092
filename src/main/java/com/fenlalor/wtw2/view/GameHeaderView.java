/*
 * Inflates the game header layout and relays its clicks to a HeaderListener. The back button calls
 * onBackPressed, and the coin image and coin count both call onCoinsPressed through one shared
 * handler. Clicks are dropped while no listener is set, so setHeaderListener may come at any time
 * after construction. setStage and setCoins only rewrite the level and coin texts.
 */
package com.fenlalor.wtw2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.model.Stage;

public class GameHeaderView extends LinearLayoutFromResource {
    public GameHeaderView(Context context) {
        super(context);
        sharedConstructor();
    }

    public GameHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor();
    }

    public GameHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor();
    }

    /**
     * Called by all three constructors after the superclass constructor, so every creation path
     * sets up the same content and handlers.
     */
    void sharedConstructor() {
        setContentView(R.layout.vv_game_header);
        setGravity(Gravity.CENTER_VERTICAL);
        findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerListener != null) {
                    headerListener.onBackPressed();
                }
            }
        });
        OnClickListener coinListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerListener != null) {
                    headerListener.onCoinsPressed();
                }
            }
        };
        findViewById(R.id.coinImage).setOnClickListener(coinListener);
        findViewById(R.id.coins).setOnClickListener(coinListener);
    }


    public static interface HeaderListener {
        void onBackPressed();
        void onCoinsPressed();
    }

    public void setHeaderListener(HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * Package-private and null until setHeaderListener is called.
     */
    HeaderListener headerListener;

    public void setStage(Stage stage) {
        // The stage number fills the level_n string resource as its format argument.
        String levelStr = getResources().getString(R.string.level_n, stage.getNumber());
        ((TextView) findViewById(R.id.level)).setText(levelStr);
    }

    /**
     * Written with Integer.toString, so 1500 shows as 1500 with no grouping.
     */
    public void setCoins(int coins) {
        ((TextView) findViewById(R.id.coins)).setText(Integer.toString(coins));
    }
}
