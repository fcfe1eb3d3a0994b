/*
 * Holds one record's fields as strings set through setters and turns them into display values:
 * repayMethod, type and status become fixed Chinese labels or drawable ids, amount and
 * raisedAmount become remaining/total text and a percentage, and timeOpen minus timeServer becomes
 * a day, hour and minute countdown plus a visibility flag. The countdown methods and getT4 parse
 * on every call and return an empty string on any exception. getNeedCan and getProgress catch
 * nothing, and the label methods expect their field to be non-null.
 */
package com.calnovan.xinleju.business.p2p.bean;

import android.view.View;

import com.calnovan.xinleju.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class investments implements Serializable {
	/**
	 * timeServer and timeOpen must follow yyyy-MM-dd HH:mm:ss; every countdown method subtracts
	 * timeServer from timeOpen.
	 */
	private String timeServer;
	private String timeOpen;
	private String loanId;
	private String telephone;
	private String imnumber;
	private String userId;
	private String riskMeasures;
	private String guaranteeInfo;
	private String description;
	
	public String getTimeServer() {
		return timeServer;
	}
	public void setTimeServer(String timeServer) {
		this.timeServer = timeServer;
	}
	public String getTimeOpen() {
		return timeOpen;
	}
	public void setTimeOpen(String timeOpen) {
		this.timeOpen = timeOpen;
	}
	public String getLoanId() {
		return loanId;
	}
	public void setLoanId(String loanId) {
		this.loanId = loanId;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getImnumber() {
		return imnumber;
	}
	public void setImnumber(String imnumber) {
		this.imnumber = imnumber;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getRiskMeasures() {
		return riskMeasures;
	}
	public void setRiskMeasures(String riskMeasures) {
		this.riskMeasures = riskMeasures;
	}
	public String getGuaranteeInfo() {
		return guaranteeInfo;
	}
	public void setGuaranteeInfo(String guaranteeInfo) {
		this.guaranteeInfo = guaranteeInfo;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	private String rate;
	private String period;
	private String status;
	/**
	 * amount and raisedAmount are whole numbers kept as strings and read with Integer.parseInt, so
	 * a decimal point or blank fails to parse.
	 */
	private String amount;
	private String raisedAmount;
	private String upsetInvestAmount ;
	private String repayMethod ;
	private String type ;
	private String name;
	private String productId;
	private String investAmount ;
	private String valueDate ;
	private String expectedReturn ;
	private String alreadyReturn;
	
	public String getProductId() {
		return productId;
	}
	/**
	 * Exact, case-sensitive match on the code; an unknown code gets the same label as
	 * BulletRepayment.
	 */
	public String getT2(){
		String str = "";
		if(repayMethod.equals("MonthlyInterest"))
			str = "按月付息到期还本";
		else if(repayMethod.equals("EqualInstallment"))
			str = "按月等额本息";
		else if(repayMethod.equals("EqualPrincipal"))
			str = "按月等额本金";
		else if(repayMethod.equals("BulletRepayment"))
			str = "一次性还本付息";
		else if(repayMethod.equals("EqualInterest"))
			str = "月平息";
		else if(repayMethod.equals("YearlyInterest"))
			str = "按年付息到期还本";
		else
			str = "一次性还本付息";
		return str;
	}
	/**
	 * INITIAL gets its own label; MORTGAGE and any other non-null value share the second.
	 */
	public String getT3(){
		String str = "";
		if(type.equals("INITIAL"))
			str = "首付贷";
		else if(type.equals("MORTGAGE"))
			str = "抵押贷";
		else
			str = "抵押贷";
		return str;
	}
	/**
	 * The millisecond gap is truncated to hours and then divided by 24, so 53 hours gives "2 ".
	 * The result ends in a space, and a malformed time leaves it empty.
	 */
	public String getTD(){//时间差
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String str = "";
		try{
			Date Open = sdf.parse(timeOpen);
			Date Server = sdf.parse(timeServer);
			long backI = (Open.getTime()-Server.getTime())/1000/60/60;//小时差 
			int x = (int) (backI/24); 
			str = x+" ";
		}catch(Exception e){
			
		}
		return str;
	}
	/**
	 * The gap is truncated to minutes and reduced mod 60, so 125 minutes gives "5 ".
	 */
	public String getTS(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String str = "";
		try{
			Date Open = sdf.parse(timeOpen);
			Date Server = sdf.parse(timeServer);
			long backA =((Open.getTime()-Server.getTime())/1000/60);//分钟差
			long backB = backA%60;//不足一小时的分钟数
			int x = (int) (backB); 
			str = x+" ";
		}catch(Exception e){
			
		}
		return str;
	}
	/**
	 * Hours left over after whole days. For 53 hours this gives "5 ", shown beside getTD's days.
	 */
	public String getTM(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String str = "";
		try{
			Date Open = sdf.parse(timeOpen);
			Date Server = sdf.parse(timeServer);
			long backA =((Open.getTime()-Server.getTime())/1000/60/60);//小时差
			int x = (int) (backA%24); 
			str = x+" ";
		}catch(Exception e){
			
		}
		return str;
	}
	/**
	 * With amount 150000 and raisedAmount 50000 this returns "100000/15.0万", the total divided by
	 * 10000 to one decimal; with 8000 and 3000 it returns "5000/8000元". A null field gives an
	 * empty result.
	 */
	public String getT4(){
		String backStr = "";
		try{
			
			if(amount!=null&&raisedAmount!=null){
				int returnInt =Integer.parseInt(amount)-Integer.parseInt(raisedAmount);
				// Exactly 10000 stays in 元; only larger totals switch units.
				if(Integer.parseInt(amount)>10000){
					DecimalFormat df =new DecimalFormat("0.0");
					String enAm = df.format((double)(Integer.parseInt(amount))/10000)+"";
					backStr= returnInt+"/"+enAm+"万";
				}else{
					backStr= returnInt+"/"+Integer.parseInt(amount)+"元";
				}
			}
		}catch(Exception e){
			
		}
	
		
		return backStr;
	}	
	public String getT1(){
			return upsetInvestAmount+"元起投";
	}
	
	/**
	 * SETTLED and OVERDUE share a label, and any unlisted non-null status gets the CLEARED label.
	 */
	public String getBtn(){
			return status.equals("OPENED")?"投资":
					(status.equals("INITIATED")?"初始":
					(status.equals("SCHEDULED")?"即将开标": 
					(status.equals("FAILED")?"流标": 
					(status.equals("FINISHED")?"满标": 
					(status.equals("CANCELED")?"已取消": 
					(status.equals("SETTLED")?"还款中": 
					(status.equals("CLEARED")?"已还清": 
					(status.equals("OVERDUE")?"还款中": 
					(status.equals("BREACH")?"违约":"已还清")))))))));
			}
	/**
	 * ARCHIVED and unlisted values fall back to the CLEARED image; INITIATED and SCHEDULED have no
	 * case of their own.
	 */
	public int getBtnPic(){
		int backPicId = R.drawable.huankuanzhong;
		if(status.equals("OPENED"))
			backPicId = R.drawable.touzizhiong;
		else if(status.equals("FAILED"))
			backPicId = R.drawable.yiliubiao;
		else if(status.equals("FINISHED"))
			backPicId = R.drawable.yimanbiao;
		else if(status.equals("CANCELED"))
			backPicId = R.drawable.yiquxiao;
		else if(status.equals("SETTLED"))
			backPicId = R.drawable.huankuanzhong;
		else if(status.equals("CLEARED"))
			backPicId = R.drawable.yihuanqing;
		else if(status.equals("OVERDUE"))
			backPicId = R.drawable.huankuanzhong;
		else if(status.equals("ARCHIVED"))
			backPicId = R.drawable.yihuanqing;
		else
			backPicId = R.drawable.yihuanqing;
		return backPicId;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getName() {
		return name;
	}
	/**
	 * amount 10000 and raisedAmount 2500 give "7500".
	 */
	public String getNeedCan(){
		return Integer.parseInt(amount)-Integer.parseInt(raisedAmount)+"";
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getPeriod() {
		return period;
	}
	public String getTime() {
		return period+"";
	}
	/**
	 * VISIBLE only while timeOpen is strictly later than timeServer; a passed time or a parse
	 * failure gives INVISIBLE.
	 */
	public int getLLTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		try{
			Date Open = sdf.parse(timeOpen);
			Date Server = sdf.parse(timeServer);
			long l = Open.getTime()-Server.getTime();
			return l>0?View.VISIBLE:View.INVISIBLE;
		}catch(Exception e){
			return View.INVISIBLE;
		}
	}
	/**
	 * Multiplying before dividing keeps the truncated percent: 2999 raised of 10000 gives 29.
	 * amount must be a nonzero number.
	 */
	public int getProgress(){
		return (Integer.parseInt(raisedAmount)*100)/Integer.parseInt(amount);
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRaisedAmount() {
		return raisedAmount;
	}
	public void setRaisedAmount(String raisedAmount) {
		this.raisedAmount = raisedAmount;
	}
	public String getUpsetInvestAmount() {
		return upsetInvestAmount;
	}
	public void setUpsetInvestAmount(String upsetInvestAmount) {
		this.upsetInvestAmount = upsetInvestAmount;
	}
	public String getRepayMethod() {
		return repayMethod;
	}
	public void setRepayMethod(String repayMethod) {
		this.repayMethod = repayMethod;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getInvestAmount() {
		return investAmount;
	}
	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}
	public String getValueDate() {
		return valueDate;
	}
	public void setValueDate(String valueDate) {
		this.valueDate = valueDate;
	}
	public String getExpectedReturn() {
		return expectedReturn;
	}
	public void setExpectedReturn(String expectedReturn) {
		this.expectedReturn = expectedReturn;
	}
	public String getAlreadyReturn() {
		return alreadyReturn;
	}
	public void setAlreadyReturn(String alreadyReturn) {
		this.alreadyReturn = alreadyReturn;
	}

}
