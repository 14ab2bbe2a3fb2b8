/*
 * Holds a single option string, null until setOption stores one for getOption.
 */
package com.galtato.library.push;

class SHFeedbackListModel {
    private String mOption;

    public void setOption(String option) {
        this.mOption = option;
    }

    public String getOption() {
        return this.mOption;
    }
}
