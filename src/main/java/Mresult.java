/**
 * One measurement: a numeric value, a validity flag and an integer type. The two-argument
 * constructor leaves type at 0; Connection creates these and GUI reads value and validity.
 */
public class Mresult {
	private double value;
	private boolean isvalid;
	private int type;
	Mresult(double value,boolean isvalid){
		this.value=value;
		this.isvalid=isvalid;
	}
	Mresult(double value,boolean isvalid,int type){
		this.value=value;
		this.isvalid=isvalid;
		this.type=type;
	}
	
	public void setIsvalid(boolean isvalid) {
		this.isvalid = isvalid;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public void setType(int type) {
		this.type = type;
	}
	public double getValue(){
		return value;
	}
	
	public boolean isIsvalid()
	{
		return isvalid;
	}
	
	public int getType(){
		return type;
	}
	
}
