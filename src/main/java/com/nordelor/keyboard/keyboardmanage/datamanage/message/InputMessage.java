package com.nordelor.keyboard.keyboardmanage.datamanage.message;

/**
 * One input event queued for the input handler's worker thread: its type (0 key, 1 key press,
 * 2 mode change, 3 key release, 4 candidate selection, 5 function key, 6 text, ...) and its value.
 */
public class InputMessage {
    private final int type;
    private final Object value;

    public InputMessage(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public Object getPayload() {
        return value;
    }

    @Override
    public String toString() {
        return "InputMessage{" + type + ", " + value + "}";
    }
}
