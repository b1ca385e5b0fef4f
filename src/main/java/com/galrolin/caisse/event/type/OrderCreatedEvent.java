package com.galrolin.caisse.event.type;

import com.galrolin.caisse.beans.order.Order;

/**
 * Value of the "order.created" event: the order as saved by the server, and the message to show,
 * if any.
 */
public class OrderCreatedEvent {
    public Order order;
    public String successMessage;
}
