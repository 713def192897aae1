/*
 * Extends Customer with invoicing, tax, sales and cover page values, several held as object
 * references where Erp_I_Customer keeps codes or numbers. fillDefaultValues writes a fixed
 * starting state and overwrites useCoverPage, useSpecificInvoiceCurrency, sendInvoiceTo and
 * taxable, so setters for these fields only take effect when called after it. The sales employees
 * and the invoice layout are the only fields with getters in this class.
 */
package obvatia.bl.erp;

import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.States;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;

import java.sql.Date;
import java.time.LocalDate;

/**
 * A customer as an ERP import builds it, together with its shipment cover page and the
 * invoicing details that come with the staging row.
 */
public class CustomerAndCoverPage extends Customer {

	/**
	 * An Address object, where Erp_I_Customer keeps the mail address lines, zip code and city as
	 * separate strings.
	 */
	private Address mailAddress;
	private String eMail;
	private String faxNo;
	private String pnNumber;
	private String remark;
	private String vatNumber;
	private String taxExemptCode;
	private boolean taxable;
	/**
	 * A primitive long, while Erp_I_Customer uses a nullable Long; an unset value reads 0, and
	 * passing a null Long to setIlnNumber throws NullPointerException on unboxing.
	 */
	private long ilnNumber;
	/**
	 * An int, while Erp_I_Customer holds sendInvoiceTo as a long, so copying it across needs a
	 * narrowing cast.
	 */
	private int sendInvoiceTo;
	private int rentPeriod;
	private int garmentRentSpecification;
	private int useSpecificInvoiceCurrency;
	private Currency invoiceCurrency;
	private SalesArea salesArea;
	/**
	 * Employee objects here; Erp_I_Customer holds the two sales employees as Long numbers.
	 */
	private Employee salesEmployee1;
	private Employee salesEmployee2;
	private boolean useCoverPage;
	private CustomerCoverPageInfo customerCoverPageInfo;
	private States states;
	/**
	 * The county and city authorities share the CityCounty type, and only the field tells them
	 * apart.
	 */
	private CityCounty countyTaxAuthority;
	private CityCounty cityTaxAuthority;
	private FormLayout invoiceLayout;

	/**
	 * The only constructor; the ID goes to Customer, and there is no no-argument form.
	 */
	public CustomerAndCoverPage(long id) {
		super(id);
	}

	/**
	 * The values of a new customer before the imported columns are set: active from today, no
	 * master account, no cover page, no specific invoice currency, invoices to the customer.
	 */
	public void fillDefaultValues() {
		setActive(true);
		// Today in the JVM's default time zone, as a java.sql.Date with no time of day.
		setDateActive(Date.valueOf(LocalDate.now()));
		setUseMasterAccount(1);
		useCoverPage = false;
		useSpecificInvoiceCurrency = 0;
		sendInvoiceTo = 1;
		taxable = true;
	}

	public void setMailAddress(Address mailAddress) {
		this.mailAddress = mailAddress;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public void setPnNumber(String pnNumber) {
		this.pnNumber = pnNumber;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public void setTaxExemptCode(String taxExemptCode) {
		this.taxExemptCode = taxExemptCode;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public void setIlnNumber(long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public void setRentPeriod(int rentPeriod) {
		this.rentPeriod = rentPeriod;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	public void setUseSpecificInvoiceCurrency(int useSpecificInvoiceCurrency) {
		this.useSpecificInvoiceCurrency = useSpecificInvoiceCurrency;
	}

	public void setInvoiceCurrency(Currency invoiceCurrency) {
		this.invoiceCurrency = invoiceCurrency;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public void setUseCoverPage(boolean useCoverPage) {
		this.useCoverPage = useCoverPage;
	}

	public void setCustomerCoverPageInfo(CustomerCoverPageInfo customerCoverPageInfo) {
		this.customerCoverPageInfo = customerCoverPageInfo;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public void setCountyTaxAuthority(CityCounty countyTaxAuthority) {
		this.countyTaxAuthority = countyTaxAuthority;
	}

	public void setCityTaxAuthority(CityCounty cityTaxAuthority) {
		this.cityTaxAuthority = cityTaxAuthority;
	}

	public FormLayout getInvoiceLayout() {
		return invoiceLayout;
	}

	public void setInvoiceLayout(FormLayout invoiceLayout) {
		this.invoiceLayout = invoiceLayout;
	}
}
