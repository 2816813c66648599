package cn.com.pelrara.publicinspectcd.util.constance;

public enum FuncVar
{
	COMPRESSQUALITY4RESIZE("CompressQuality4Resize"),
	COMPRESSQUALITY4WATERMARK("CompressQuality4WaterMark");
	
    private String dirStr = "";

    FuncVar(String dirStr)
    {
        this.dirStr = dirStr;
    }

    public String toString()
    {
        return dirStr;
    }
}
