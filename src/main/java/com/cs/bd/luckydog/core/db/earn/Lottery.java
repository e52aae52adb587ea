package com.cs.bd.luckydog.core.db.earn;

import com.cs.bd.luckydog.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket images of a slot's scratch raffle: its title icon, the image three of which win the
 * main prize, and the dark (losing) image it uses; the slot's type is its statistics category.
 */
public class Lottery {
    private static final int[] DARK_IMGS = {
            R.drawable.raffle_ticket_dark_1, R.drawable.raffle_ticket_dark_2,
            R.drawable.raffle_ticket_dark_3, R.drawable.raffle_ticket_dark_4};

    public final int mIcon;
    public final Integer mHitImg;
    public final int mDarkImg;
    private final int type;

    private Lottery(int type) {
        this.type = type;
        this.mIcon = R.drawable.raffle_ticket_icon;
        this.mHitImg = R.drawable.raffle_ticket_hit;
        this.mDarkImg = DARK_IMGS[Math.abs(type) % DARK_IMGS.length];
    }

    /** The lottery of a slot of this type. */
    public static Lottery of(int type) {
        return new Lottery(type);
    }

    /** A new list of all dark images, free to change. */
    public static List<Integer> getDarkImgList() {
        List<Integer> list = new ArrayList<>();
        for (int img : DARK_IMGS) {
            list.add(img);
        }
        return list;
    }

    public String getTabCategory() {
        return String.valueOf(type);
    }
}
