/*
 * Holds one shop item: goods text, prices, category, delivery, stock and purchase limits, sale
 * window, audit and payment settings, publisher, buyers, comments and counters. Three nested enums
 * fix the allowed delivery, audit and payment values. The class is Serializable, and toString
 * prints a summary of the core fields only.
 */
package com.calnovan.xinleju.business.shop.entity;

import com.calnovan.xinleju.common.bean.o2o.Buyer;
import com.calnovan.xinleju.common.bean.o2o.Comment;
import com.calnovan.xinleju.common.bean.o2o.Publisher;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Shopping implements Serializable{
    
    /**
     * A boxed Long, so it can be null, unlike the int counters, which default to 0.
     */
    public Long uuid;//闲置uuid
    
    public String goods_name;//商品名
    
    public String goods_description;//商品描述
    
    public String goods_images;//商品图片
    
    public float market_price;//市场价
    
    public float hongkong_price;
    
    public float my_price;//我的价格
    
    public ShoppingCategory shopping_category;//闲置分类
    
    public DeliveryMethod delivery_method;//发货方式
    
    public Date delivery_time;//预计发货时间
    
    public int inventory;//库存数量
    
    public int limit_count;//限购数量
    
    public Date begin_time;//开始时间
    
    public Date end_time;//结束时间
    
    /**
     * Starts as WAITING, so it holds that value until something assigns another status.
     */
    public AuditStatus audit_status=AuditStatus.WAITING;//审核状态
    
    public PaymentType payment_type;//支付方式
    
    public String publish_scope;//发布范围
    
    public Publisher publisher;//闲置发布者
    
    /**
     * Set to the moment this object is constructed, not to any server time, until it is
     * overwritten.
     */
    public Date publish_time=new Date();//闲置发布的时间
    
    public String shoppingGroupId;//群组ID
    
    public int buy_count;//已购买数量
    
    public List<Buyer> buyers;//购买人
    
    public List<Comment> comment_list;//商品评论
    
    public int like_count;//商品赞数量
    
    public int comment_count;//商品评论数量
    
    public boolean top;
    
    public int top_order;
    
    public static enum DeliveryMethod {
    	DELIVERY_HOME,PROPERTY_RECEIVE
    }
    
    public static enum AuditStatus {
    	WAITING,PASS,REJECT
    }
    
    public static enum PaymentType {
    	ONLINE,OFFLINE
    }

    /**
     * Labels use camelCase names; the counters, buyers, comments, group id and top fields are left
     * out.
     */
    @Override
    public String toString() {
        return "Shopping [uuid=" + uuid + ", shoppingCategory=" + shopping_category
                + ", goodsName=" + goods_name + ", goodsDescription=" + goods_description
                + ", goodsImages=" + goods_images + ", marketPrice=" + market_price
                + ", hongkongPrice=" + hongkong_price + ", myPrice=" + my_price + ", endTime="
                + end_time + ", deliveryMethod=" + delivery_method + ", deliveryTime="
                + delivery_time + ", inventory=" + inventory + ", limitCount=" + limit_count
                + ", beginTime=" + begin_time + ", paymentType=" + payment_type
                + ", publishScope=" + publish_scope + ", publisher=" + publisher + ", publishTime="
                + publish_time + "]";
    }

}
