/*
 * Serializable goods record with an id, title, description and float amount.
 */
package com.dalrifen.hellochat.bean;

import java.io.Serializable;

public class GoodsItem implements Serializable {
    public String goods_id;
    public String title;
    public String desc;
    public float amount;
}
