/*
 * Builds trade request packets. Each static method fills a new RecordTable2 with string values
 * under numeric field keys, taking them from an OrderRequest or from TradeData, and hands the
 * table to TradeClient.sendTable with two numeric arguments that select the request. It returns
 * whatever int sendTable gives back. The methods share no state, so they can be called in any
 * order.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.data.RecordTable2;

/**
 *     交易类请求构建器
 */
public class TradeRequests {
    
    /**
     * 构建买入请求包
     * @param client 交易客户端
     * @param order 订单请求
     * @return 请求ID
     */
    public static int buildBuyOrder(TradeClient client, OrderRequest order) {
        RecordTable2 record = new RecordTable2();
        record.putString(148, order.accountCode);
        record.putString(2, order.stockCode);
        record.putString(22, order.price);
        record.putString(183, order.marketType);
        // Keys 350, 200 and 219 get fixed literals here rather than order fields. In
        // buildOrderStatus and buildFullOrder, key 219 takes order.branchNo instead.
        record.putString(350, "1");
        record.putString(200, "5");
        record.putString(219, "1");
        record.putString(185, order.holderCode);

        // Shares first argument 35 with the status, full and holding builders; the second argument
        // is what tells them apart.
        return client.sendTable(35, 4, record);
    }

    /**
     * 构建撤单请求包
     * @param client 交易客户端
     * @param order 订单请求
     * @return 请求ID
     */
    public static int buildCancelOrder(TradeClient client, OrderRequest order) {
        RecordTable2 record = new RecordTable2();
        record.putString(148, order.accountCode);
        // The stock code goes under key 29 here, the same key that buildTransferQuery fills with
        // certificateNo.
        record.putString(29, order.stockCode);
        
        return client.sendTable(37, 1, record);
    }    


    /**
     * 构建订单状态请求包
     * @param client 交易客户端
     * @param order 订单请求
     * @return 请求ID
     */
    public static int buildOrderStatus(TradeClient client, OrderRequest order) {
        RecordTable2 record = new RecordTable2(); 
        record.putString(148, order.accountCode);
        record.putString(2, order.stockCode);
        record.putString(22, order.price);
        record.putString(183, order.marketType);  
        // Of the eight buy-order keys, this omits 350 and 200, fills 219 from the order and adds
        // sessionNo under key 360.
        record.putString(219, order.branchNo);
        record.putString(185, order.holderCode);
        record.putString(360, order.sessionNo);
        
        return client.sendTable(35, 8, record);
    }

    /**
     * 构建转账查询请求包
     * @param client 交易客户端  
     * @param tradeData 交易数据
     * @return 请求ID
     */

    public static int buildTransferQuery(TradeClient client, TradeData tradeData) {
        RecordTable2 record = new RecordTable2();
        record.putString(148, tradeData.accountId);
        // Both values come from TradeData, so parseLoginInfo needs to have filled accountId and
        // certificateNo beforehand; otherwise the empty defaults are sent.
        record.putString(29, tradeData.certificateNo);

        // Uses first argument 37, like buildCancelOrder.
        return client.sendTable(37, 35, record);
    }    

    /**
     * 构建组合单请求包
     * @param client 交易客户端
     * @param order 组合单请求
     * @return 请求ID
     */ 
    public static int buildFullOrder(TradeClient client, OrderRequest order) {
        RecordTable2 record = new RecordTable2();
        record.putString(148, order.accountCode);
        record.putString(2, order.stockCode);
        // stockCode is written under both key 2 and key 29.
        record.putString(29, order.stockCode);
        record.putString(183, order.marketType);    
        record.putString(237, order.transferAccount);
        record.putString(193, order.settleType);
        record.putString(220, order.orderFlag);
        record.putString(219, order.branchNo);
        record.putString(185, order.holderCode);
        record.putString(360, order.sessionNo);
        record.putString(22, order.price);
        record.putString(200, order.entrustType);
        record.putString(574, order.orderRemark);
        record.putString(226, order.priceType);
        record.putString(238, order.secondaryCode);
        record.putString(225, order.priceFlag);
        record.putString(224, order.minVolume);
        record.putString(1538, order.startDate);
        record.putString(1539, order.endDate);
        record.putString(1541, order.pageNo);
        record.putString(1542, order.pageSize);
        record.putString(1543, order.sortField);
        record.putString(201, order.status);
        record.putString(221, order.startNo);
        record.putString(222, order.endNo);
        record.putString(241, order.orderNo);
        record.putString(242, order.batchNo);
        record.putString(257, order.orderId);
        record.putString(184, order.exchangeCode);
        
        // Every OrderRequest field used here is put in, whether set or not, so the table always
        // carries all 29 keys.
        return client.sendTable(35, 1, record);
    } 

    /**
     * 构建持仓查询请求包
     * @param client 交易客户端
     * @param order 订单请求
     * @return 请求ID
     */ 
    public static int buildHoldingQuery(TradeClient client, OrderRequest order) {
        RecordTable2 record = new RecordTable2();
        record.putString(148, order.accountCode);
        record.putString(2, order.stockCode);
        record.putString(183, order.marketType);  
        record.putString(193, order.settleType);
        record.putString(219, order.branchNo);
        record.putString(185, order.holderCode);
        record.putString(360, order.sessionNo);
        record.putString(22, order.price);  
        record.putString(200, order.entrustType);
        record.putString(574, order.orderRemark);
        
        // Sends a subset of buildFullOrder's keys, under second argument 2.
        return client.sendTable(35, 2, record);
    }    
}
