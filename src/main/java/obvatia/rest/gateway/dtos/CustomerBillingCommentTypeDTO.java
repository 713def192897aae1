/*
 * A gateway request holding one BillingCommentTypeDTO, kept by reference and null until set.
 */
package obvatia.rest.gateway.dtos;

public class CustomerBillingCommentTypeDTO extends GatewayRequestDTO {

	private BillingCommentTypeDTO		billingComment;

	public BillingCommentTypeDTO getBillingComment() {
		return billingComment;
	}

	public void setBillingComment(BillingCommentTypeDTO billingComment) {
		this.billingComment = billingComment;
	}

}
