/*
 * Holds the ordering details of a customized mat for one contract line: the line it belongs to,
 * supplier and quality grade, measured size, coded shape and build options, border, color palettes
 * and logo file paths. It is a plain data holder. Each field is read and written through its own
 * accessor with no checks, so values are stored exactly as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;

/**
 * How a customized mat of a contract line is ordered from its supplier.
 */
public class MatOrderingInfo extends PersistentObject {

	private ProductListPerCustomer productListPerCustomer;
	/**
	 * A plain int code, 0 on a new object; nothing here restricts its values.
	 */
	private int matOrderingInfoType;
	private Supplier supplier;
	private QualityGrade qualityGrade;
	/**
	 * Length and width are doubles, so fractional sizes are kept; the border width below is an
	 * int.
	 */
	private double actualLength;
	private double actualWidth;
	/**
	 * Shape, direction, backing and thickness are int codes with no range check in their setters.
	 */
	private int shape;
	private int direction;
	private int backing;
	private int thickness;
	/**
	 * Border material is free text, null until set.
	 */
	private String borderMaterial;
	private int borderWidth;
	/**
	 * The two palettes are stored as Strings here, separate from the MatColor objects that link to
	 * the same ProductListPerCustomer.
	 */
	private String colorPaletteBackground;
	private String colorPaletteLogo;
	/**
	 * An int code, 0 until set.
	 */
	private int customizationReason;
	/**
	 * Both logo paths are plain Strings; this class never opens or checks the files they name.
	 */
	private String logoFilePathOriginal;
	private String logoFilePathProduction;

	public MatOrderingInfo() {
	}

	public MatOrderingInfo(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public int getMatOrderingInfoType() {
		return matOrderingInfoType;
	}

	public void setMatOrderingInfoType(int matOrderingInfoType) {
		this.matOrderingInfoType = matOrderingInfoType;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public double getActualLength() {
		return actualLength;
	}

	public void setActualLength(double actualLength) {
		this.actualLength = actualLength;
	}

	public double getActualWidth() {
		return actualWidth;
	}

	public void setActualWidth(double actualWidth) {
		this.actualWidth = actualWidth;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getBacking() {
		return backing;
	}

	public void setBacking(int backing) {
		this.backing = backing;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public String getBorderMaterial() {
		return borderMaterial;
	}

	public void setBorderMaterial(String borderMaterial) {
		this.borderMaterial = borderMaterial;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getColorPaletteBackground() {
		return colorPaletteBackground;
	}

	public void setColorPaletteBackground(String colorPaletteBackground) {
		this.colorPaletteBackground = colorPaletteBackground;
	}

	public String getColorPaletteLogo() {
		return colorPaletteLogo;
	}

	public void setColorPaletteLogo(String colorPaletteLogo) {
		this.colorPaletteLogo = colorPaletteLogo;
	}

	public int getCustomizationReason() {
		return customizationReason;
	}

	public void setCustomizationReason(int customizationReason) {
		this.customizationReason = customizationReason;
	}

	public String getLogoFilePathOriginal() {
		return logoFilePathOriginal;
	}

	public void setLogoFilePathOriginal(String logoFilePathOriginal) {
		this.logoFilePathOriginal = logoFilePathOriginal;
	}

	public String getLogoFilePathProduction() {
		return logoFilePathProduction;
	}

	public void setLogoFilePathProduction(String logoFilePathProduction) {
		this.logoFilePathProduction = logoFilePathProduction;
	}
}
