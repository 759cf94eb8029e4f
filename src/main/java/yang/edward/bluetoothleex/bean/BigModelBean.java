/*
 * Plain holder for a model name and a nullable Boolean selection flag.
 */
package yang.edward.bluetoothleex.bean;

public class BigModelBean {
    public String modelName;
    public Boolean isSelected;
}
