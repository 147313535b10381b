/*
 * Sells plan renewals through Alipay. openRenewDialog shows a dialog with one-, three-, six- and
 * twelve-month buttons, and each button builds a template OrderInfo and passes it with its month
 * count to checkAndBuy. checkAndBuy chains two server requests, a purchase permission check and
 * then an account lookup, and only after both succeed does it create the real order and hand it to
 * the Alipay manager. A paid order is registered as an unfinished renewal together with the
 * account info. The fragment manager and SupportFragmentManage must be set before use, since
 * neither is null-checked; the renew listener is optional.
 */
package com.minelix.solo.util;

import android.support.v4.app.FragmentManager;

import com.minelix.dms500.AppContext;
import com.minelix.library.basis.Log;
import com.minelix.solo.SupportFragmentManage;
import com.minelix.solo.alipay.OrderInfo;
import com.minelix.solo.data.HifiUnfinishedRenew;
import com.minelix.solo.fragment.HifiRenewDialogFragment;
import com.minelix.solo.hifi.EasyHifiDataCallback;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.data.AccountInfo;
import com.minelix.solo.hifi.data.Result;

import java.util.HashMap;

public class HifiRenewAgent {
    private static final String TAG = "HifiRenewAgent";
    AppContext mAppContext = AppContext.getInstance();


    /**
     * Receives the outcome of a purchase attempt: onSuccess after payment succeeds, or onFail once
     * for whichever step fails. The code is 1 for a refused permission check and otherwise comes
     * from the request or the payment.
     */
    public interface OnRenewListener {
        void onSuccess();
        void onFail(int errorCode, String error);
    }

    FragmentManager mFragmentManager;

    public void setSupportFragmentManage(SupportFragmentManage supportFragmentManage) {
        mSupportFragmentManage = supportFragmentManage;
    }

    SupportFragmentManage mSupportFragmentManage;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }



    public void setOnRenewListener(OnRenewListener onRenewListener) {
        this.mOnRenewListener = onRenewListener;
    }

    OnRenewListener mOnRenewListener;


    public void openRenewDialog() {

        HifiRenewDialogFragment hifiRenewDialogFragment = new HifiRenewDialogFragment();
        hifiRenewDialogFragment.setOnClickBtnListener(new HifiRenewDialogFragment.OnClickBtnListener() {

            @Override
            public void onClickBtnRenew1() {
                // The template's callbacks are empty because only its fields are used; checkAndBuy
                // copies them into a new OrderInfo that carries the callbacks for the payment.
                OrderInfo orderInfo = new OrderInfo() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(int code, String info) {

                    }
                };

                orderInfo.setName("套餐续费一个月");
                orderInfo.setDescription("套餐续费一个月");
                // Prices rise by 12 per month: 12 for one month, 36 for three, 72 for six and 144
                // for twelve, matching the month count passed to checkAndBuy.
                orderInfo.setPrice(12);
                orderInfo.setTradeNo(mAppContext.mAlipayManager.genTradeNo());
                checkAndBuy(1, orderInfo);
            }

            @Override
            public void onClickBtnRenew3() {
                OrderInfo orderInfo = new OrderInfo() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(int code, String info) {

                    }
                };

                orderInfo.setName("套餐续费3个月");       //商品标题
                orderInfo.setDescription("套餐续费3个月");  //商品详情
                orderInfo.setPrice(36);                 //金额 元
                orderInfo.setTradeNo(mAppContext.mAlipayManager.genTradeNo());    //订单号
                checkAndBuy(3, orderInfo);
            }

            @Override
            public void onClickBtnRenew6() {
                OrderInfo orderInfo = new OrderInfo() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(int code, String info) {

                    }
                };
                orderInfo.setName("套餐续费半年");       //商品标题
                orderInfo.setDescription("套餐续费半年");  //商品详情
                orderInfo.setPrice(72);                 //金额 元
                orderInfo.setTradeNo(mAppContext.mAlipayManager.genTradeNo());    //订单号
                checkAndBuy(6, orderInfo);
            }

            @Override
            public void onClickBtnRenew12() {
                OrderInfo orderInfo = new OrderInfo() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(int code, String info) {

                    }
                };

                orderInfo.setName("套餐续费一年");      //商品标题
                orderInfo.setDescription("套餐续费一年"); //商品详情
                orderInfo.setPrice(144);                //金额 元
                orderInfo.setTradeNo(mAppContext.mAlipayManager.genTradeNo());    //订单号
                checkAndBuy(12, orderInfo);
            }
        });

        // The dialog is shown with the manager from setFragmentManager, which must have been
        // called first.
        hifiRenewDialogFragment.show(mFragmentManager);
    }

    /**
     * Runs the purchase as a chain of callbacks. The permission check is sent the account number
     * and month count, and its callback receives the order and month count through the
     * EasyHifiDataCallback constructor, read back as mObject1 and mObject2. That callback forwards
     * both the same way to the account lookup.
     */
    protected void checkAndBuy(int renewMonthCount, OrderInfo orderInfo) {
        HashMap<String, Object> body = new HashMap<>();

        body.put("accountNo", mAppContext.mHifiAccountNo);
        body.put("month", renewMonthCount);

        HifiCommonRequest.checkBuyPermission(body, new EasyHifiDataCallback<Result>(orderInfo, renewMonthCount) {
            @Override
            public void onSuccess(Result result) {
                // A false result means the server refused this renewal: the user gets a toast, the
                // listener gets code 1, and no payment is started.
                if (result.isResult()) {
                    OrderInfo orderInfo_p = (OrderInfo) mObject1;
                    Integer renewMonthCount = (Integer) mObject2;

                    HashMap<String, Object> body = new HashMap<>();

                    body.put("accountNo", mAppContext.mHifiAccountNo);
                    HifiCommonRequest.getAccountInfo(body, new EasyHifiDataCallback<AccountInfo>(orderInfo_p, renewMonthCount) {
                        @Override
                        public void onSuccess(AccountInfo accountInfo) {
                            OrderInfo orderInfo_p = (OrderInfo) mObject1;
                            Integer renewMonthCount = (Integer) mObject2;

                            // The order given to Alipay is built here rather than reusing the
                            // template because its callbacks need the fetched accountInfo, which
                            // they capture from this method.
                            final OrderInfo orderInfo = new OrderInfo() {

                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "支付成功");
                                    mSupportFragmentManage.toast("支付成功");
                                    // 已付款的订单交给未完成续费管理，向hifi续费
                                    HifiUnfinishedRenew renew = new HifiUnfinishedRenew();
                                    // getTradeNo and getPrice are read from this order itself, so
                                    // the record holds the copied trade number and the price
                                    // actually charged, which is 0.01 in the test setting.
                                    renew.setTradeNo(getTradeNo());
                                    renew.setPrice(getPrice());
                                    // extra holds the month count assigned below before tryOrder,
                                    // which is what makes this Integer cast valid.
                                    renew.setMonth((Integer) extra);
                                    renew.setAccountInfo(accountInfo);
                                    // Passed a null listener, and the agent's listener is told of
                                    // success right after add returns, with no result from the
                                    // renewal manager in between.
                                    mAppContext.mHifiUnfinishedRenewManager.add(renew, null);
                                    if(mOnRenewListener!=null) {
                                        mOnRenewListener.onSuccess();
                                    }
                                }

                                @Override
                                public void onFail(int code, String info) {
                                    Log.d(TAG, "支付失败，错误码：" + code + ",信息:" + info);
                                    // Every failure code except 6001 shows a toast, while the
                                    // listener is told of all of them.
                                    if (code != 6001)
                                        mSupportFragmentManage.toast("支付失败，错误码=" + code + "，消息=" + info);
                                    if(mOnRenewListener!=null) {
                                        mOnRenewListener.onFail(code, info);
                                    }
                                }
                            };
                            orderInfo.copy(orderInfo_p);
                            // Applied after copy so the copied price cannot replace it. Example:
                            // with TEST_PaySmall set, a 36 template becomes a 0.01 order.
                            if (ChConfig.TEST_PaySmall) {
                                orderInfo.setPrice(0.01);
                            }
                            orderInfo.extra = renewMonthCount;

                            mAppContext.mAlipayManager.tryOrder(orderInfo);
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            mSupportFragmentManage.toast("查询账户信息失败，错误码=" + errorCode + "，消息=" + error);
                            if(mOnRenewListener!=null) {
                                mOnRenewListener.onFail(errorCode, error);
                            }
                        }
                    });
                } else {
                    mSupportFragmentManage.toast("当前套餐不允许购买");
                    if(mOnRenewListener!=null) {
                        mOnRenewListener.onFail(1,"当前套餐不允许购买");
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                mSupportFragmentManage.toast("查询支付权限失败，错误码=" + errorCode + "，消息=" + error);
                if(mOnRenewListener!=null) {
                    mOnRenewListener.onFail(errorCode, error);
                }
            }
        });
    }
}
