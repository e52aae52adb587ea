/*
 * Keeps a set of keyboard display and input options as plain fields, filled as a PreferenceBinder
 * reports values through onValueChanged after registerSettings binds the keys to this object.
 * onValueChanged routes each key string to one apply or set method, which stores the value. For
 * some keys it also calls the BaseSettingsListener, but only when applyToDependents is true and a
 * listener has been set. A value that arrives before setListener is stored but announced to no
 * one. List-type string preferences are kept as their position in a resource array, found with
 * ResourceUtils.indexOfArrayValue. Subclasses supply hasLayoutOverride.
 */
package com.nordelor.keyboard.setting;

import android.content.Context;

import com.nordelor.keyboard.ui.PreferenceBinder;
import com.nordelor.keyboard.ui.ResourceUtils;
import com.lezhuan.luckykeyboard.R;

public abstract class BaseKeyboardSettings implements PreferenceBinder.ValueListener
{
    /**
     * Both arrays have four entries. registerSettings hands smileyResIds to setLayoutIds, so
     * layoutIds points at this array after registration.
     */
    public static final int[] smileyResIds = {
        R.xml.popup_smileys0, R.xml.popup_smileys1,
        R.xml.popup_smileys2,
        R.xml.popup_smileys3, };
    public static final String[] smileys = { ":)", ":-)", ":^)", ":o)", };

    /**
     * Null until setListener; every notifying method below checks it before calling.
     */
    protected BaseSettingsListener listener;
    protected Context context;
    /**
     * Stored by reference as given; registerSettings replaces any earlier array with smileyResIds.
     */
    protected int[] layoutIds;

    /**
     * Split0 and Laught positions start at 0 and stay there until a value for those keys reaches
     * onValueChanged.
     */
    protected int split0Index = 0;
    protected int laughtIndex = 0;
    protected int compositeKeyLong;
    /**
     * Holds the position of the LaughtSuggestion value in LaughtSuggestion_value, not the string
     * itself.
     */
    protected int laughtSuggestion;
    protected boolean ringInput;
    protected boolean enableSwipe = false;
    protected boolean previewKey;
    protected int previewKeyHeight;
    protected boolean switchLayout = true;
    protected boolean swipInput;
    /**
     * previewVisible and swipeActive are bound to no key; only their setters change them.
     */
    protected boolean previewVisible = true;
    protected boolean swipeActive = false;

    public BaseKeyboardSettings(Context context)
    {
        this.context = context;
    }

    public void registerSettings(PreferenceBinder binder)
    {
        // PreviewKey, PreviewKeyHeight and Split0 are handled in onValueChanged but are not bound
        // here, so they change only if bound elsewhere. EnableSwipe is on until the gesture page
        // turns it off.
        binder.bindResourceDefault("Laught", String.class, R.string.KEY_DEFAULT_Laught, this, true);
        binder.bindResourceDefault("SwitchLauout", String.class, R.string.KEY_DEFAULT_SwitchLauout, this,
                true);
        binder.bindResourceDefault("CompositeKeyLong", Integer.class, R.integer.KEY_DEFAULT_CompositeKeyLong,
                this, true);
        binder.bindResourceDefault("LaughtSuggestion", String.class, R.string.KEY_DEFAULT_LaughtSuggestion, this,
                true);
        binder.bindResourceDefault("RingInput", Boolean.class, R.bool.KEY_DEFAULT_RingInput, this, true);
        binder.bindResourceDefault("SwipInput", Boolean.class, R.bool.KEY_DEFAULT_SWIPINPUT, this, true);
        binder.bindValue("EnableSwipe", Boolean.class, true, this, true);
        // Runs after the bindings, so any array passed to setLayoutIds before registration is
        // overwritten here.
        setLayoutIds(smileyResIds);
    }

    public void setListener(BaseSettingsListener listener)
    {
        this.listener = listener;
    }

    public void setLayoutIds(int[] layoutIds)
    {
        this.layoutIds = layoutIds;
    }

    public abstract boolean hasLayoutOverride();

    public void applyLaught(String key)
    {
        // Resolves through the application context, so the lookup does not depend on which context
        // was passed to the constructor.
        laughtIndex = ResourceUtils.indexOfArrayValue(context.getApplicationContext(), key, R.array.Laught_value);
    }

    public boolean isSwitchLayout()
    {
        return switchLayout;
    }

    public void applySwitchLayout(String key, boolean applyToDependents)
    {
        int index = ResourceUtils.indexOfArrayValue(context.getApplicationContext(), key, R.array.SwitchLayout_value);
        // Only positions 0 and 1 change the flag; any other position keeps the previous value, and
        // the listener is still told that unchanged value.
        switch (index)
        {
            case 0:
                switchLayout = false;
                break;
            case 1:
                switchLayout = true;
                break;
        }
        if (listener != null && applyToDependents)
        {
            listener.onSwitchLayoutChanged(switchLayout);
        }
    }

    public void applyCompositeKeyLong(Integer key, boolean applyToDependents)
    {
        // The Integer is unboxed here, so a null value throws NullPointerException before any
        // listener call.
        compositeKeyLong = key;
        if (listener != null && applyToDependents)
        {
            listener.onCompositeKeyLongChanged(key);
        }
    }

    public void setRingInput(Boolean r, boolean applyToDependents)
    {
        ringInput = r;
        if (listener != null && applyToDependents)
        {
            listener.onRingInputChanged(r);
        }
    }

    public void applyPreviewKey(boolean key, boolean applyToDependents)
    {
        this.previewKey = key;
        if (listener != null && applyToDependents)
        {
            listener.onPreviewKeyChanged(key);
        }
    }

    public void applyPreviewKeyHeight(Integer key, boolean applyToDependents)
    {
        previewKeyHeight = key;
        if (listener != null && applyToDependents)
        {
            listener.onPreviewKeyHeightChanged(key);
        }
    }

    public void applyLaughtSuggestion(String key)
    {
        laughtSuggestion = ResourceUtils.indexOfArrayValue(context.getApplicationContext(), key,
                R.array.LaughtSuggestion_value);
    }

    public void setEnableSwipe(Boolean enableSwipe)
    {
        this.enableSwipe = enableSwipe;
    }

    public void applySplit0(String key)
    {
        split0Index = ResourceUtils.indexOfArrayValue(context.getApplicationContext(), key, R.array.Split0_value);
    }

    public void setSwipInput(Boolean swipInput)
    {
        this.swipInput = swipInput;
    }

    /**
     * Keys not listed are ignored. Each cast assumes the binder delivers the type the key was
     * bound with; any other type throws ClassCastException. Laught, LaughtSuggestion, EnableSwipe,
     * Split0 and SwipInput only store their value and never notify, whatever applyToDependents
     * says.
     */
    @Override
    public void onValueChanged(String key, Object value, boolean applyToDependents)
    {
        if (key.equals("Laught"))
        {
            applyLaught((String) value);
        }
        else if (key.equals("SwitchLauout"))
        {
            applySwitchLayout((String) value, applyToDependents);
        }
        else if (key.equals("CompositeKeyLong"))
        {
            applyCompositeKeyLong((Integer) value, applyToDependents);
        }
        else if (key.equals("LaughtSuggestion"))
        {
            applyLaughtSuggestion((String) value);
        }
        else if (key.equals("RingInput"))
        {
            setRingInput((Boolean) value, applyToDependents);
        }
        else if (key.equals("PreviewKey"))
        {
            applyPreviewKey((Boolean) value, applyToDependents);
        }
        else if (key.equals("PreviewKeyHeight"))
        {
            applyPreviewKeyHeight((Integer) value, applyToDependents);
        }
        else if (key.equals("EnableSwipe"))
        {
            setEnableSwipe((Boolean) value);
        }
        else if (key.equals("Split0"))
        {
            applySplit0((String) value);
        }
        else if ("SwipInput".equals(key))
        {
            setSwipInput((Boolean) value);
        }
    }

    /**
     * Returns the same field as getMode.
     */
    public int getSplit0Index()
    {
        return split0Index;
    }

    /**
     * The split mode chosen in Split0, which the flip keyboard starts in.
     */
    public int getMode()
    {
        return split0Index;
    }

    public int getLaughtIndex()
    {
        return laughtIndex;
    }

    public boolean isEnableSwipe()
    {
        return enableSwipe;
    }

    public int getCompositeKeyLong()
    {
        return compositeKeyLong;
    }

    public int getLaughtSuggestion()
    {
        return laughtSuggestion;
    }

    public boolean isRingInput()
    {
        return ringInput;
    }

    public boolean isPreviewKey()
    {
        return previewKey;
    }

    public int getPreviewKeyHeight()
    {
        return previewKeyHeight;
    }

    public boolean isPreviewVisible()
    {
        return previewVisible;
    }

    public void setPreviewVisible(boolean previewVisible)
    {
        this.previewVisible = previewVisible;
    }

    public boolean isSwipeActive()
    {
        return swipeActive;
    }

    public void setSwipeActive(boolean active)
    {
        this.swipeActive = active;
    }

    /**
     * This class fires onSwitchLayoutChanged, onCompositeKeyLongChanged, onRingInputChanged,
     * onPreviewKeyChanged and onPreviewKeyHeightChanged, each with the value just stored.
     */
    public interface BaseSettingsListener
    {
        void onLayoutReset();

        void onSwitchLayoutChanged(boolean b);

        void onRingInputChanged(boolean r);

        void onPreviewKeyChanged(boolean key);

        void onCompositeKeyLongChanged(int key);

        void onPreviewKeyHeightChanged(int key);

        void onSwipeChanged(boolean key);
    }
}
