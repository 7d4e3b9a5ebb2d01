/*
 * Serializable, read-only product record with three nested Serializable types: GuaranteeInfo key
 * and value pairs, MerchantInfo contact details and DeliverWay. Prices mix types: minPrice is
 * BigDecimal while originalPrice is a string, and buyingTime is a long.
 */
package com.garnolor.app.beam;

import com.garnolor.app.context.DateRule;
import com.garnolor.app.context.DeliverType;
import com.garnolor.app.context.ProductType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {

	/**
	 * Fixed at 1L; each nested class carries its own serialVersionUID, also 1L.
	 */
	private static final long serialVersionUID = 1L;

	private int productId;
	private String productName;
	private String productTag;
	private String pictureUrl;
	private BigDecimal minPrice;
	private String originalPrice;
	/**
	 * buyingTime is a long while endDate is text, so the two are read differently.
	 */
	private long buyingTime;
	private ProductType productType;
	private String discountDesc;
	private int sales;
	private String destination;
	/**
	 * For Java serialization to succeed every object held here must be Serializable;
	 * GuaranteeInfo, MerchantInfo, DeliverWay and ProductsItem all implement it.
	 */
	private List<GuaranteeInfo> guaranteeInfo;
	private MerchantInfo merchantInfo;
	private String summaryInfo;
	private String describe;
	private String cost;
	private String notice;
	private DateRule departureDateRule;
	private String endDate;
	/**
	 * The list getters return the stored lists themselves, not copies.
	 */
	private ArrayList<ProductsItem> productItemList;
	private DeliverWay deliverWay;

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductTag() {
		return productTag;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public BigDecimal getMinPrice() {
		return minPrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public long getBuyingTime() {
		return buyingTime;
	}

	public ProductType getProductType() {
		return productType;
	}

	public String getDiscountDesc() {
		return discountDesc;
	}

	public int getSales() {
		return sales;
	}

	public String getDestination() {
		return destination;
	}

	public List<GuaranteeInfo> getGuaranteeInfo() {
		return guaranteeInfo;
	}

	public MerchantInfo getMerchantInfo() {
		return merchantInfo;
	}

	public String getSummaryInfo() {
		return summaryInfo;
	}

	public String getDescribe() {
		return describe;
	}

	public String getCost() {
		return cost;
	}

	public String getNotice() {
		return notice;
	}

	public DateRule getDepartureDateRule() {
		return departureDateRule;
	}

	public String getEndDate() {
		return endDate;
	}

	public ArrayList<ProductsItem> getProductItemList() {
		return productItemList;
	}

	public DeliverWay getDeliverWay() {
		return deliverWay;
	}

	/**
	 * Key and value text pair; a product holds a list of these.
	 */
	public static class GuaranteeInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Merchant contact block: hotel picture and name, customerServiceTel and serviceTime, all
	 * text.
	 */
	public static class MerchantInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String hotelPicture;
		private String hotelName;
		private String customerServiceTel;
		private String serviceTime;

		public String getHotelPicture() {
			return hotelPicture;
		}

		public String getHotelName() {
			return hotelName;
		}

		public String getCustomerServiceTel() {
			return customerServiceTel;
		}

		public String getServiceTime() {
			return serviceTime;
		}
	}

	/**
	 * Delivery choice as a DeliverType plus a BigDecimal deliverCost.
	 */
	public static class DeliverWay implements Serializable {

		private static final long serialVersionUID = 1L;

		private DeliverType deliverType;
		private BigDecimal deliverCost;

		public DeliverType getDeliverType() {
			return deliverType;
		}

		public BigDecimal getDeliverCost() {
			return deliverCost;
		}
	}
}
