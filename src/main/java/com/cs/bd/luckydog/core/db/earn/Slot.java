package com.cs.bd.luckydog.core.db.earn;

import com.cs.bd.luckydog.core.R;
import com.cs.bd.luckydog.core.http.bean.RaffleAward;

/**
 * The reel images of the slot machine, and the three that show an award.
 */
public class Slot {
    public static final int[] SLOT_IMGS = {
            R.drawable.slot_img_1, R.drawable.slot_img_2, R.drawable.slot_img_3,
            R.drawable.slot_img_4, R.drawable.slot_img_5, R.drawable.slot_img_6};

    private final int[] hitImgs;

    private Slot(int[] hitImgs) {
        this.hitImgs = hitImgs;
    }

    /** Three equal images: the image of the award's type (coins or money). */
    public static Slot of(RaffleAward award) {
        int img = iconOf(award != null ? award.getType() : 0);
        return new Slot(new int[]{img, img, img});
    }

    public static int iconOf(int type) {
        switch (type) {
            case RaffleAward.TYPE_COIN:
                return SLOT_IMGS[3];
            case RaffleAward.TYPE_MONEY:
                return SLOT_IMGS[1];
            default:
                return SLOT_IMGS[0];
        }
    }

    public int[] getHitImgs() {
        return hitImgs;
    }
}
