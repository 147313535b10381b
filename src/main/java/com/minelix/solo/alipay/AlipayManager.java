/*
 * Queues payment orders and pays them through Alipay one at a time. For each order, checkAndOrder
 * builds a key-sorted, quoted key=value order string and sends the parameter map to
 * OuramsCommonRequest.alipaySign. On a signature it starts PayTask.payV2 on a new thread, then
 * posts the result to the main thread and reports it through the order's onSuccess or onFail.
 * mIsLocked allows only one order in flight, and every completion path clears it and calls
 * checkAndOrder to take the next queued order. Call setActivity before an order reaches PayTask,
 * and setDeviceName before genTradeNo.
 */
package com.minelix.solo.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.minelix.library.ourams.EasyOuramsDataCallback;
import com.minelix.library.ourams.OuramsCommonRequest;
import com.minelix.library.ourams.data.AlipaySign;
import com.minelix.library.text.Str;
import com.minelix.library.util.EasyRunnable;
import com.minelix.library.util.ToDigit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;

public class AlipayManager {

	private static final String TAG = "AlipayManager";


	// 合作者身份ID
	private static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	private static final String SELLER = "seller@shop.example";

	private Activity mActivity = null;
	/**
	 * Bound to the main looper, so payment results, OrderInfo callbacks and the follow-up
	 * checkAndOrder all run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void setActivity(Activity activity){
		mActivity = activity;
	}

	private String strDeviceName;

	public void setDeviceName(String deviceName){
		strDeviceName = deviceName;
	}

	/**
	 * The trade number is the device name followed by the local time as 14 digits down to the
	 * second. For example, device "TV01" gives "TV01" plus 14 digits, so two calls in the same
	 * second return the same number.
	 */
	public String genTradeNo(){
		// Throws an unchecked exception if setDeviceName has not been called.
		if( strDeviceName == null )
			throw new RuntimeException("AlipayManager设备名为空");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String nowString = format.format(new Date());
		return strDeviceName + nowString;
	}

	/**
	 * A mutable pair used so that map entries can be sorted by key.
	 */
	protected class InnerKeyValue{
		public InnerKeyValue(String k, String v){
			key = k;
			value = v;
		}
		public String key;
		public String value;
	}
	/**
	 * Copies each entry and turns its value into a string with toString, so a null value throws
	 * NullPointerException. The list follows HashMap iteration order, which is why getOrderInfo
	 * sorts it.
	 */
	protected ArrayList<InnerKeyValue> convertMapToList(HashMap<String, Object> hashMap){
		ArrayList<InnerKeyValue> ret = new ArrayList<InnerKeyValue>();
		Set<Entry<String, Object>> entrySet = hashMap.entrySet();
		for (Entry<String, Object> entry : entrySet) {
			String k = entry.getKey();
			Object v = entry.getValue();
			ret.add(new InnerKeyValue(k,v.toString()));
		}
		return ret;
	}



	/**
	 * Joins the entries, sorted by key, as k=v pairs separated by "&". Values are not encoded; any
	 * quotes come from the caller. For example, {b="2", a="1"} gives a="1"&b="2".
	 */
	private String getOrderInfo(HashMap<String, Object> map) {

		StringBuilder stringBuilder = new StringBuilder();
		ArrayList<InnerKeyValue> list = convertMapToList(map);
		// 按key升序排列
		Collections.sort( list, new Comparator<InnerKeyValue>() {
			public int compare( InnerKeyValue arg0, InnerKeyValue arg1) {
				// String.compareTo orders by UTF-16 code unit, so "_input_charset" sorts first
				// because '_' (95) is less than 'a' (97).
				return arg0.key.compareTo(arg1.key);
			}
		});


		boolean isFirst = true;
		for (InnerKeyValue val : list) {
			String k =val.key;
			String v = val.value;
			if (!isFirst) {
				stringBuilder.append( "&");
			}
			if (v != null) {
				isFirst = false;
				stringBuilder.append(k);
				stringBuilder.append("=");
				stringBuilder.append(v);
			}
		}

		return stringBuilder.toString();
	}






	/**
	 * True from the moment an order is taken until its final callback runs; it stops a second
	 * order from starting meanwhile.
	 */
	boolean mIsLocked = false;
	/**
	 * Returns at once if an order is already in flight. Otherwise it takes the lock and polls the
	 * next order, or releases the lock when the queue is empty.
	 */
	protected void checkAndOrder(){
		if( !mIsLocked ){
			mIsLocked = true;
		}else {
			return;
		}
		OrderInfo info = mListOrderInfo.poll();
		if( info != null ){

			// Every value is wrapped in double quotes, so the quotes become part of both the order
			// string and payInfo.
			HashMap params = new HashMap();
			params.put("partner" ,("\"" + PARTNER + "\""));// partner	partner	String	商户伙伴身份
			params.put("seller_id" ,("\"" + SELLER + "\""));// seller_id	seller_id	String	卖家支付宝账号
			params.put("out_trade_no" ,("\"" + info.getTradeNo() + "\""));// out_trade_no	out_trade_no	String	商户网站交易单号
			params.put("subject" ,("\"" + info.getName() + "\""));// subject	subject	String	商品的标题/交易标题/订单标题/订单关键字等。
			params.put("body" ,("\"" + info.getDescription() + "\""));// body	body	String	对一笔交易的具体描述信息。如果是多种商品，请将商品描述字符串累加传给body。
			params.put("total_fee" ,("\"" + info.getPrice() + "\""));// total_fee	total_fee	String	该笔订单的资金总额，单位为RMB-Yuan。取值范围为[0.01，100000000.00]，精确到小数点后两位。
			params.put("notify_url" ,("\"" + "http://vendor.example/zhifubao/notify_renew_url.php" + "\""));// notify_url	notify_url	String	服务器异步通知页面路径
			params.put("service" ,("\"" + "mobile.securitypay.pay" + "\""));// service	service	String	接口名称
			params.put("_input_charset" ,("\"" + "utf-8" + "\""));// _input_charset	_input_charset	String(10)	商户网站使用的编码格式，固定为utf-8。
			params.put("payment_type" ,("\"" + "1" + "\""));// payment_type	payment_type	String	默认支付方式，取值见“6.1 支付类型”。
			params.put("it_b_pay" ,("\"" + "30m" + "\""));// it_b_pay	it_b_pay	String	超时时间设置：该超时时间为“买家付款后，卖家延迟该时间退款”，朝阳团、折800必须币和预售活动除外，具体取决于后台配置，若希望修改，请联系商户支持处理。设置值：30m(30分钟);2h(两小时);10d（10天）　1c(当天，无论交易何时创建，都在0点关闭)
			params.put("return_url" ,("\"" + "m.alipay.com" + "\""));// return_url	return_url	String	页面客户支付完毕系统智能跳转页面，手机支付时每次都跳转目录，故暂填“m.alipay.com”

			// params2 travels to the callback as mObject1 and becomes the start of payInfo, while
			// the map itself goes to the signing request.
			String params2 = getOrderInfo( params);
			EasyOuramsDataCallback<AlipaySign> callback= new EasyOuramsDataCallback<AlipaySign>( params2, info) {
				@Override
				public void onSuccess(AlipaySign bean) {
					String params2 = (String) (mObject1);
					OrderInfo info = (OrderInfo) (mObject2);
					if( Str.isEqual(bean.getResult(), "ok") ) {
						// Maps the URL-safe Base64 characters '-' and '_' back to '+' and '/'.
						// URLEncoder then turns '+', '/' and '=' into %2B, %2F and %3D.
						String sign2 = bean.getSign().replace('-', '+').replace('_', '/');
						Log.d(TAG, "sign2=" + sign2 );
						try {
							sign2 = URLEncoder.encode(sign2, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// 完整的符合支付宝参数规范的订单信息
						final String payInfo = params2 + "&sign=" + "\"" + sign2 + "\"&" + getSignType();

						// payInfo has the form params2&sign="<encoded sign>"&sign_type="RSA".
						// sign_type sits outside the sorted part.
						Runnable payRunnable = new EasyRunnable(info) {

							@Override
							public void run() {
								// 构造PayTask 对象
								OrderInfo info2 = (OrderInfo) (mObject1);
								// PayTask needs mActivity, so setActivity must have run before
								// this point.
								PayTask alipay = new PayTask(mActivity);
								// 调用支付接口，获取支付结果
								final Map<String, String> result = alipay.payV2(payInfo, true);

								// payV2 blocks this worker thread until payment ends, and the
								// result map is then handed back to the main thread.
								mHandler.post( new EasyRunnable(result, info2) {

									@Override
									public void run() {
										Map<String, String> result1 = (Map<String, String>)(mObject1);
										OrderInfo info3 = (OrderInfo)(mObject2);

										PayResult payResult = new PayResult(result1);
										/**
										 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
										 */
										String resultInfo = payResult.getResult();// 同步返回需要验证的信息
										String resultStatus = payResult.getResultStatus();
										// 判断resultStatus 为9000则代表支付成功
										if (TextUtils.equals(resultStatus, "9000")) {
											// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
											Log.d(TAG, "支付成功");
											// Every outcome reports to the order, clears mIsLocked
											// and calls checkAndOrder so the queue keeps draining.
											// Both "8000" and other statuses go to onFail, with
											// the status parsed by ToDigit.toInt.
											info3.onSuccess();
											mIsLocked = false;
											checkAndOrder();
										} else {
											// 判断resultStatus 为非"9000"则代表可能支付失败
											// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
											if (TextUtils.equals(resultStatus, "8000")) {
												Log.d(TAG, "支付结果确认中");
												info3.onFail(ToDigit.toInt(resultStatus), resultInfo);
												mIsLocked = false;
												checkAndOrder();
											} else {
												// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
												Log.d(TAG, "支付失败");
												info3.onFail(ToDigit.toInt(resultStatus), resultInfo);
												mIsLocked = false;
												checkAndOrder();
											}
										}
									}
								});
							}
						};

						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}else{
						// Failure code 1 means the server answered but not with "ok"; code 2 in
						// onError means the signing request itself failed.
						info.onFail(1,"获取签名失败");
						mIsLocked = false;
						checkAndOrder();
					}
				}

				@Override
				public void onError(int code, String msg) {
					String params2 = (String) (mObject1);
					OrderInfo info = (OrderInfo) (mObject2);
					info.onFail(2, "获取签名失败，错误码=" + code + ",消息=" + msg);
					mIsLocked = false;
					checkAndOrder();
				}
			};
			// Sends the quoted parameter map, not params2, to the signing request.
			OuramsCommonRequest.alipaySign( params, callback);
		}else{
			// The queue is empty, so the lock is released and the next tryOrder can start
			// processing.
			mIsLocked = false;
		}
	}

	/**
	 * FIFO queue of orders waiting for their turn.
	 */
	Queue<OrderInfo> mListOrderInfo = new LinkedList<>();

	/**
	 * If an order is already in flight, the new one just waits in the queue until a completion
	 * path calls checkAndOrder.
	 */
	public void tryOrder(OrderInfo orderInfo){
		mListOrderInfo.offer( orderInfo );
		checkAndOrder();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the sign field and never part of the sorted order string.
		return "sign_type=\"RSA\"";
	}




}
