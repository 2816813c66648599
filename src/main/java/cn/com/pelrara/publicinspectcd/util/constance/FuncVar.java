/*
 * Lists keys for image compression quality settings; toString returns the stored key text, such as
 * "CompressQuality4Resize".
 */
package cn.com.pelrara.publicinspectcd.util.constance;

public enum FuncVar
{
	COMPRESSQUALITY4RESIZE("CompressQuality4Resize"),
	COMPRESSQUALITY4WATERMARK("CompressQuality4WaterMark");
	
    private String name = "";

    FuncVar(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
