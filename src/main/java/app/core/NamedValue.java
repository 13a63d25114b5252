/*
 * A name paired with a value of any type, both fixed at construction.
 */
package app.core;

public class NamedValue<T>{
	public NamedValue(String name, T value){
		this.name=name;
		this.value=value;
	}
	private String name;
	private T value;
	
	public String getName() {
		return name;
	}
	public T getValue() {
		return value;
	}
	
	
	

}
