/*
 * Holds thirteen text fields, of which only caption, note, template and extra can be read back;
 * the other nine are set-only. getTemplate is the only accessor that alters data when read.
 */
package com.valvato.app.sammydress.mode;

public class TemplateBean {
    private String label;
    private String caption;
    private String description;
    private String hint;
    private String buttonText;
    private String detail;
    private String tip;
    private String note;
    private String extra;
    private String template;
    private String prefix;
    private String suffix;
    private String footer;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Each call replaces every %% with % and writes the result back into the field, so repeated
     * calls keep collapsing: %%%% becomes %% on the first call and % on the second. A null
     * template is returned as null without change.
     */
    public String getTemplate() {
        if (null != template) {
            template = template.replace("%%", "%");
        }
        return template;
    }

    /**
     * Stores the raw text; the %% collapsing happens only when getTemplate runs.
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
