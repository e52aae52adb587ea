package com.nordelor.keyboard.InputMethod;

/**
 * Types shared by the input methods.
 */
public class InputMethod {

    /**
     * A symbol offered in the symbol column of the keyboard: the text committed and the text shown.
     */
    public static class AssistSymbol {
        public String symbol;
        public String displayStr;

        public AssistSymbol() {
        }

        public AssistSymbol(String symbol, String displayStr) {
            this.symbol = symbol;
            this.displayStr = displayStr;
        }
    }
}
