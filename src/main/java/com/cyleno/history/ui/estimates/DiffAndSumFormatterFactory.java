/*
 * Supplies formatters that show an integer difference either as is or, when sums are on, as the
 * latest sum plus that difference, and that parse typed text back into the difference. Each
 * formatter reads the factory's latestSum and showSum at the moment of every call, so the setters
 * change how all formatters from this factory convert from then on.
 */
package com.cyleno.history.ui.estimates;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * Formats differences and sums depending on the setting.
 */

public class DiffAndSumFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {

    private int latestSum;

    private boolean showSum;

    @Override
    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
        return new Formatter();
    }

    private class Formatter extends JFormattedTextField.AbstractFormatter {

        @Override
        public Object stringToValue(String text) throws ParseException {

            // A null text becomes empty, which parseInt rejects, so it surfaces as a
            // ParseException.
            String s = null == text ? "" : text;

            s = s.trim();

            // A leading plus is dropped because positive differences are displayed with one, which
            // lets "+5" parse back to 5.
            if (s.startsWith("+")) {
                s = s.substring(1, s.length());
            }

            try {

                int num = Integer.parseInt(s);
                if (showSum) {
                    // This turns a typed sum back into a difference: with latest sum 100, "105"
                    // yields 5.
                    num -= latestSum;
                }
                return num;

            } catch (NumberFormatException nfE) {
                throw new ParseException(s, 0);
            }
        }

        @Override
        public String valueToString(Object value) throws ParseException {

            if (value instanceof Number) {

                int number = ((Number) value).intValue();
                if (showSum) {

                    return String.valueOf(number + latestSum);

                } else {

                    // Only positive differences get a sign prefix; 0 and negative values print as
                    // is.
                    if (number > 0) {
                        return "+" + number;
                    } else {
                        return String.valueOf(number);
                    }
                }

            } else {
                throw new ParseException(value.toString(), 0);
            }
        }
    }

    /**
     * Sets the latest sum.
     *
     * @param sum the latest sum.
     */

    public void setLatestSum(int sum) {
        if (latestSum == sum) {
            return;
        }

        latestSum = sum;
    }

    /**
     * Set the flag indicating whether differences or sums have to be shown.
     *
     * @param sum <code>true</code> iff sums have to be shown. Otherwise
     * differences.
     */

    public void setShowSum(boolean sum) {
        if (showSum == sum) {
            return;
        }
        showSum = sum;
    }
}
