/*
 * Describes one line of a sales note: the product with its size, finishing method and grade,
 * optional modifications and emblems, a quantity, price, discount, instructions and a sales
 * employee. SalesNoteDTO holds a list of these, and this class only stores values and computes
 * nothing.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class SalesNoteLineDTO   implements Serializable{
	
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	private String gradeCode;
	/**
	 * The nested lists of ModificationDTO and EmblemDTO are held by reference and are null, not
	 * empty, until set.
	 */
	private List<ModificationDTO> modifications;
	private String codeUniquely;
	private Integer quantity;
	/**
	 * Price and discount are separate boxed Double values, and this class derives no net amount
	 * from them, so code that combines them must handle null first.
	 */
	private Double salesPrice;
	private Double discountPercentage;
	private String instructions;
	/**
	 * A per-line sales employee, kept apart from salesEmployeeNumber on SalesNoteDTO; nothing here
	 * ties the two together.
	 */
	private Long salesEmployee;
	/**
	 * An emblem template code sits beside the explicit emblems list, and this class neither fills
	 * one from the other nor checks that they agree.
	 */
	private String emblemTemplateCode;
	private List<EmblemDTO> emblems;
	
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getSizeCode() {
		return sizeCode;
	}
	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}
	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}
	public String getGradeCode() {
		return gradeCode;
	}
	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}
	public List<ModificationDTO> getModifications() {
		return modifications;
	}
	public void setModifications(List<ModificationDTO> modifications) {
		this.modifications = modifications;
	}
	public String getCodeUniquely() {
		return codeUniquely;
	}
	public void setCodeUniquely(String codeUniquely) {
		this.codeUniquely = codeUniquely;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public Double getSalesPrice() {
		return salesPrice;
	}
	public void setSalesPrice(Double salesPrice) {
		this.salesPrice = salesPrice;
	}
	public Double getDiscountPercentage() {
		return discountPercentage;
	}
	public void setDiscountPercentage(Double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	public Long getSalesEmployee() {
		return salesEmployee;
	}
	public void setSalesEmployee(Long salesEmployee) {
		this.salesEmployee = salesEmployee;
	}
	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}
	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}
	public List<EmblemDTO> getEmblems() {
		return emblems;
	}
	public void setEmblems(List<EmblemDTO> emblems) {
		this.emblems = emblems;
	}
	
	

}
