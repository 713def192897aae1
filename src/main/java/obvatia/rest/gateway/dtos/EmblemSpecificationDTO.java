/*
 * Serializable styling details for an emblem: an emblemType number, text and border color codes,
 * and a font description.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class EmblemSpecificationDTO implements Serializable{

    /**
     * emblemType is a boxed Integer and stays null until set, as do the three string fields below
     * it.
     */
    private Integer emblemType;
    private String textColorCode;
    private String borderColorCode;
    private String emblemFontDescription;

    public Integer getEmblemType() {
        return emblemType;
    }

    public void setEmblemType(Integer emblemType) {
        this.emblemType = emblemType;
    }

    public String getTextColorCode() {
        return textColorCode;
    }

    public void setTextColorCode(String textColorCode) {
        this.textColorCode = textColorCode;
    }

    public String getBorderColorCode() {
        return borderColorCode;
    }

    public void setBorderColorCode(String borderColorCode) {
        this.borderColorCode = borderColorCode;
    }

    /**
     * The font is held as a free description string rather than a code, and it is stored exactly
     * as given.
     */
    public String getEmblemFontDescription() {
        return emblemFontDescription;
    }

    public void setEmblemFontDescription(String emblemFontDescription) {
        this.emblemFontDescription = emblemFontDescription;
    }
}
