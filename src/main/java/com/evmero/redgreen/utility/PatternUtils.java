/*
 * Turns the cells of a drawn PatternView pattern into a string of cell digits in a single pass
 * over the list, keeping no state.
 */
package com.evmero.redgreen.utility;

import com.evmero.redgreen.view.PatternView;

import java.util.List;

public class PatternUtils {

    /**
     * The pattern as the digits of its cells in the order drawn, each row * 3 + column (0 top
     * left to 8 bottom right), e.g. an L down the left column and along the bottom is "03678".
     * This is the form the pattern lock stores and compares.
     */
    public static String convertPattern(List<PatternView.Cell> pattern) {
        StringBuilder digits = new StringBuilder();
        for (PatternView.Cell cell : pattern) {
            // Each cell gives exactly one digit only on a 3-by-3 grid. For example, row 1, column
            // 2 gives 5. An empty list gives an empty string.
            digits.append(cell.getRow() * 3 + cell.getColumn());
        }
        return digits.toString();
    }
}
