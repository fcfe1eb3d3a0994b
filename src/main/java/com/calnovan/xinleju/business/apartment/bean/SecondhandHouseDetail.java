package com.calnovan.xinleju.business.apartment.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detail of a sale listing. It borrows Tag and Pics from RentHouseDetail, so those inner types
 * need a RentHouseDetail instance to be constructed.
 */
public class SecondhandHouseDetail extends BaseResponse {
    /*
     * propertyId 主键 type 物业类型 leaseType 租售类型 buildingNo 楼栋号 unitNo 单元号
     * roomNo 房号 cityCode 城市代码 cityName 城市名称 sectionCode 板块代码 sectionName
     * 板块名称 apartmentOne 一室 apartmentTwo 二室 apartmentThree 三室 meterSquare 面积(平方米)
     * faceCode 朝向 price 价格 commissionType 佣金类型 commission 佣金 headId 头部封面ID
     * sourceType 房源类型 status 房源状态 ownerName 业主名称 ownerTel 业主电话 regionId 小区ID
     * regionName 小区名称(替代) address 地址 years 建造年代 floor 所处楼层 totalFloor 所处楼层总数
     * propertyRight 产权性质 propertyExpenses 物业费 houseDescription 房子描述
     * publishTime 发布时间 unitPrice 单价 longitude 经纬度 latitude 经纬度 houseType
     * 物业类型 houseTypeName 物业类型名称 decoration 装修ID decorationName 装修名称 imUuid imuuid
     * address 地址
     */
    public Result result;

    public class Result {
        public String propertyId;
        public String headId;
        public String publisherId;
        public String houseType;
        public String houseTypeName;
        public String regionId;
        public String regionName;
        public String apartmentOne;
        public String apartmentTwo;
        public String apartmentThree;
        /**
         * Counts stored as text, kept separately from the sameRegionId and similarProperty lists.
         */
        public String sameRegionNum;
        public String similarPropertiesNum;
        public String meterSquare;
        public String faceCode;
        public String years;
        public String decoration;
        public String decorationName;
        public String floor;
        public String totalFloor;
        public String propertyRight;
        public String propertyExpenses;
        public String houseDescription;
        public String publishTime;
        public String price;
        public String commissionType;
        public String commission;
        /**
         * priceUpdateNum is a text count kept beside the priceUpdate list; nothing in this class
         * ties the two together.
         */
        public String priceUpdateNum;
        public ArrayList<ReserveSale> reserveSale;
        public String status;
        public String imUuid;
        public String ownerTel;
        public String ownerName;
        public String unitNo;
        public String buildingNo;
        /**
         * Named roomNo here, whereas RentHouseDetail.Result names its field room.
         */
        public String roomNo;
        public String address;
        /**
         * unitPrice is text like price, so parse both before comparing or computing with them.
         */
        public String unitPrice;
        public String longitude;
        public String latitude;
        public ArrayList<RentHouseDetail.Tag> tags;
        public String decorationDescription;
        public String eduDescription;
        public ArrayList<SecondhandOrRentHouse> sameRegionId;
        public ArrayList<SecondhandOrRentHouse> similarProperty;
        public String totalLookNum;
        public String useLookNum;
        public ArrayList<PriceUpdate> priceUpdate;
        public ArrayList<RentHouseDetail.Pics> pics;
    }

    /**
     * A Serializable inner class; serializing one also writes the enclosing SecondhandHouseDetail,
     * which must then be serializable.
     */
    public class ReserveSale implements Serializable {
        /*
         * reserveSaleId 预约出售ID propertyId 房源ID recommendName 推荐人名称 recommendTel
         * 推荐人电话 customerName 客户名称 customerTel 客户电话 visitTime 预约时间 flowStatus
         * 流水状态 flowStatusName 流水状态对应名称
         */
        public String reserveSaleId;
        public String propertyId;
        public String recommendName;
        public String recommendTel;
        public String customerName;
        public String customerTel;
        public String visitTime;
        public String flowStatus;
        public String flowStatusName;
    }
    
    /**
     * Each entry records one price change. For example, oldPrice "150" changed to currentPrice
     * "140" would carry type "2", a drop.
     */
    public class PriceUpdate implements Serializable {
        /*
         * type  1涨价 2降价 oldPrice 旧的价格 currentPrice 修改后的价格 updateTime 修改时间
         */
        public String type;
        public String oldPrice;
        public String currentPrice;
        public String updateTime;
    }

}
