package com.taldetra.ar.fancytrip.model.MarkerRegion;

/**
 * The field meanings are in the table below. kind uses the same POI categories as the data
 * interface.
 */
public class AddressType {
    public long id;
    public int kind;
    public String logo;
    public double rating;


//    照图标对象
//
//    属性名	        	属性类型        描述
//    id 	              long	         图标的整型id
//    kind 	              int	         POI分类类型与数据接口一致
//    logo	              URL	         图标的url
//    rating 	          double	     图标分类的权重值
}
