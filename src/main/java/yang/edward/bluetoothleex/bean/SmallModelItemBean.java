/*
 * Empty class that declares no fields or methods.
 */
package yang.edward.bluetoothleex.bean;

public class SmallModelItemBean {

}
