package ValdaTor.Driver;

public class Fdu05FwData 
{
	private static final int FW_DATA_VERSION           = 3;
	private static final int BLC_NUM_OF_REGIONS        = 16;
	private static final int SIZE_OF_BLEND_CURVE       = 256;
	private static final int XBOX                      = 30;
	private static final int YBOX                      = 40;
	private static final int XPOINT					   = XBOX+1;
	private static final int YPOINT					   = YBOX+1;
	public static final int BACKGROUND_IMAGE_WIDTH     = 150;
	public static final int BACKGROUND_IMAGE_HEIGHT    = 100;
	private static final int SGDEV_SN_LEN              = 15;
		
	private static final int FWDATA_DEFAULT_SHARPNESS_LEVEL = 6;
	private static final int FWDATA_DEFAULT_SHARPNESS_MIN   = 10;
	private static final int FWDATA_DEFAULT_SHARPNESS_MAX   = 30;
	
	private static final int FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_POS   = 200;
	private static final int FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_LEVEL = 5;
	
	private static final int FWDATA_DEFAULT_GAIN_VALUE                    = 8;
	
	private static class DECIMAL_
	{
		short integer;
		byte fraction;
		
		public DECIMAL_()
		{		
		}
		
		public static int length()
		{
			return DataConversion.shortLength + DataConversion.byteLength;
		}
	}
	private static class DECIMAL_POINT
	{		
		DECIMAL_ x;
		DECIMAL_ y;
		
		public DECIMAL_POINT()
		{
			x = new DECIMAL_();
			y = new DECIMAL_();
		}
		
		public static int length()
		{
			return DECIMAL_.length()*2;
		}
	}
	
	private static class Point_
	{
		float x;
		float y;
		
		public Point_()
		{		
		}
		
		public static int length()
		{
			return DataConversion.floatLength*2;
		}
	}
		
	private static class SHARPNESS
	{		
	    byte level;
	    byte min;
	    byte max;
	    
	    public SHARPNESS()
	    {
	     	
	    }
	    
	    public static int length()
		{
	    	return DataConversion.byteLength*3;
		}
	}
	
	private static class LOWER_PART_ENHANCEMENT
	{		
	    short pos;
	    byte level;
	    
	    public LOWER_PART_ENHANCEMENT()
	    {
	     	
	    }
	    
	    public static int length()
		{
	    	return DataConversion.byteLength + DataConversion.shortLength;
		}
	}
	public static class SENSOR_WINDOW
	{
		short x;
		short y;
		short width;
		short height;
		
		public SENSOR_WINDOW()
		{		
		}
		
		public static int length()
		{
			return DataConversion.shortLength*4;
		}
	}
	
	/**
	 * Mirrors the raw block as read from the device; cross points stay in integer-plus-fraction
	 * form until converted.
	 */
	private class FW_DATA_INTERNAL
	{
		short                   version;
		int                     reserved;
	    SENSOR_WINDOW           window;                                                                                          
	    short[]                 offset_values;
	    DECIMAL_POINT[][]       cross_points;
	    byte[][]                background_image;
	    short                   exposure_time;
	    short                   mean_value_blend;
	    byte[]                  blend_curve;
	    SHARPNESS               sharpness;
	    LOWER_PART_ENHANCEMENT  lower_part_enhancement;
	    short                   gain_value;
	    short                   checksum;
	
	    private FW_DATA_INTERNAL()
	    {
	    	window = new SENSOR_WINDOW();
	    	offset_values = new short[BLC_NUM_OF_REGIONS];
	    	cross_points = new DECIMAL_POINT[YPOINT][XPOINT];
	    	for (int i=0; i<YPOINT; i++)
	    	{
	    		for (int j=0; j<XPOINT; j++)
	    		{
	    			cross_points[i][j] = new DECIMAL_POINT(); 
	    		}
	    	}
	    	background_image = new byte[BACKGROUND_IMAGE_WIDTH][BACKGROUND_IMAGE_HEIGHT];
	    	blend_curve = new byte[SIZE_OF_BLEND_CURVE];
	    	sharpness = new SHARPNESS();
	    	lower_part_enhancement = new LOWER_PART_ENHANCEMENT();	    	
	    }
	    
	    /**
	     * Byte size of the raw layout; with 2-byte shorts and 4-byte ints this sums to
	     * 2+4+8+32+7626+15000+2+2+256+3+3+2+2 = 22942.
	     */
	    public int length()
		{
	    	return 	DataConversion.shortLength + //version
					DataConversion.intLength + //reserved
					SENSOR_WINDOW.length() + //window
					DataConversion.shortLength * BLC_NUM_OF_REGIONS + //offset values
					DECIMAL_POINT.length() * YPOINT * XPOINT + //cross points
					DataConversion.byteLength * BACKGROUND_IMAGE_WIDTH * BACKGROUND_IMAGE_HEIGHT + //background_image
					DataConversion.shortLength + //exposure_time 
					DataConversion.shortLength + //mean_value_blend
					DataConversion.byteLength * SIZE_OF_BLEND_CURVE + //blend curve
					SHARPNESS.length() + //sharpness
					LOWER_PART_ENHANCEMENT.length() +//lower_part_enhancement
					DataConversion.shortLength + //gain_value
					DataConversion.shortLength; //checksum			
		}
	}
	
	public class FW_DATA
	{		
		short         version;
		int           reserved;
		SENSOR_WINDOW window;
		short[] offset_values;
		Point_[][] cross_points;
		byte[][] background_image;
		short exposure_time;
		short mean_value_blend;
		byte[] blend_curve;
		SHARPNESS sharpness;
		LOWER_PART_ENHANCEMENT lower_part_enhancement;
		short gain_value;
		short checksum;   


		public FW_DATA()
		{
			window = new SENSOR_WINDOW();
			offset_values = new short[BLC_NUM_OF_REGIONS];
			cross_points = new Point_[YPOINT][XPOINT];
			for (int i=0; i<YPOINT; i++)
			{
				for (int j=0; j<XPOINT; j++)
				{
					cross_points[i][j] = new Point_(); 
				}
			}
			background_image = new byte[BACKGROUND_IMAGE_WIDTH][BACKGROUND_IMAGE_HEIGHT];
			blend_curve = new byte[SIZE_OF_BLEND_CURVE];
			sharpness = new SHARPNESS(); 
			lower_part_enhancement = new LOWER_PART_ENHANCEMENT();			
		}
		
		/**
		 * Same sum as the internal layout but with two floats per cross point instead of 6 bytes,
		 * so it describes the converted record, not the raw block.
		 */
		public int length()
		{
	    	return 	DataConversion.shortLength + //version
					DataConversion.intLength + //reserved
					SENSOR_WINDOW.length() + //window
					DataConversion.shortLength * BLC_NUM_OF_REGIONS + //offset values
					Point_.length() * YPOINT * XPOINT + //cross points
					DataConversion.byteLength * BACKGROUND_IMAGE_WIDTH * BACKGROUND_IMAGE_HEIGHT + //background_image
					DataConversion.shortLength + //exposure_time 
					DataConversion.shortLength + //mean_value_blend
					DataConversion.byteLength * SIZE_OF_BLEND_CURVE + //blend curve
					SHARPNESS.length() + //sharpness
					LOWER_PART_ENHANCEMENT.length() +//lower_part_enhancement
					DataConversion.shortLength + //gain_value
					DataConversion.shortLength; //checksum			
		}	
	}
	
	byte[] buffer;
	byte[] m_deviceSN;
	
	private ISensor m_device;
	private FW_DATA m_fwData;
	
	/**
	 * Copies exactly SGDEV_SN_LEN+1 bytes, so deviceSN must be at least 16 bytes long.
	 */
	public Fdu05FwData(ISensor sensor, byte[] deviceSN)
	{
		m_device = sensor;
		m_deviceSN = new byte[SGDEV_SN_LEN+1];
		for (int i=0; i<SGDEV_SN_LEN+1; i++)
		{
			m_deviceSN[i] = deviceSN[i];
		}
		setM_fwData(new FW_DATA());		
	}

	/**
	 * Each stored coordinate is an integer part plus a fraction byte read as hundredths, e.g.
	 * integer 12 and fraction 34 give 12.34; a negative fraction byte subtracts, so -5 gives
	 * 11.95.
	 */
	private void ConvertToPoint(DECIMAL_POINT[][] cp_src, Point_[][] cp_dest)
	{
		for (int y=0; y<YPOINT; y++)
		{
			for (int x=0; x<XPOINT; x++)
			{
				cp_dest[y][x].x = (float)cp_src[y][x].x.integer + ((float)cp_src[y][x].x.fraction)/100;
				cp_dest[y][x].y = (float)cp_src[y][x].y.integer + ((float)cp_src[y][x].y.fraction)/100;
			}
		}		
	}
	
	/**
	 * Reads into a fresh record and, only on success, moves its fields into the held record, so a
	 * failed read leaves the previous values in place.
	 */
	public boolean Read(boolean[] bOld)
	{
		FW_DATA fw_data = new FW_DATA();
		boolean bSuccess = Read(fw_data, bOld);
		if (bSuccess)
		{
			getM_fwData().version = fw_data.version;
			getM_fwData().reserved = fw_data.reserved;
			getM_fwData().window = fw_data.window;
			getM_fwData().offset_values = fw_data.offset_values;
			getM_fwData().cross_points = fw_data.cross_points;
			getM_fwData().background_image = fw_data.background_image;
			getM_fwData().exposure_time = fw_data.exposure_time;
			getM_fwData().mean_value_blend = fw_data.mean_value_blend;
			getM_fwData().blend_curve = fw_data.blend_curve;
			getM_fwData().sharpness = fw_data.sharpness;
			getM_fwData().lower_part_enhancement = fw_data.lower_part_enhancement;
			getM_fwData().gain_value = fw_data.gain_value;
			getM_fwData().checksum = fw_data.checksum;
		}
		return bSuccess;
	}
	
	public boolean Read(FW_DATA fw_data, boolean[] bOld)
	{
		FW_DATA_INTERNAL fw_data_internal = new FW_DATA_INTERNAL();
		
		boolean bSuccess = Read(fw_data_internal);
		// These copies run even when the raw read failed, so on failure fw_data receives the
		// zeroed fields of a fresh internal record.
		fw_data.version = fw_data_internal.version;
		fw_data.window.x = fw_data_internal.window.x;
		fw_data.window.y = fw_data_internal.window.y;
		fw_data.window.width = fw_data_internal.window.width;
    	fw_data.window.height = fw_data_internal.window.height;
    	
    	for (int i=0; i< BLC_NUM_OF_REGIONS; i++)
    	{
    		fw_data.offset_values[i] = fw_data_internal.offset_values[i];
    	}
    	
    	ConvertToPoint(fw_data_internal.cross_points, fw_data.cross_points);    	
    	// Rows are shared by reference, not copied, so the result aliases the internal record's
    	// image rows.
    	for (int i=0; i< fw_data_internal.background_image.length; i++)
    	{
    		fw_data.background_image[i] = fw_data_internal.background_image[i];
    	}
    	fw_data.exposure_time = fw_data_internal.exposure_time;    	
		fw_data.mean_value_blend = fw_data_internal.mean_value_blend;
		// checksum is only read for version 3 and above, so older layouts leave it zero.
		fw_data.checksum = fw_data_internal.checksum;
		
    	
    	for (int i=0; i<fw_data_internal.blend_curve.length; i++)
    	{
    		fw_data.blend_curve[i] = fw_data_internal.blend_curve[i];
    	}
    	
    	// Fields absent from older layouts get defaults: version 2 lacks only gain_value, versions
    	// below 2 lack sharpness, enhancement and gain.
    	if (fw_data_internal.version >= 3)
    	{
    		fw_data.sharpness.level = fw_data_internal.sharpness.level;
	    	fw_data.sharpness.min = fw_data_internal.sharpness.min;
	    	fw_data.sharpness.max = fw_data_internal.sharpness.max;
	    	
	    	fw_data.lower_part_enhancement.pos = fw_data_internal.lower_part_enhancement.pos;
	    	fw_data.lower_part_enhancement.level = fw_data_internal.lower_part_enhancement.level;    		
	    	
	    	fw_data.gain_value = fw_data_internal.gain_value;
    	}
    	else if (fw_data_internal.version >= 2)
    	{
    		fw_data.sharpness.level = fw_data_internal.sharpness.level;
	    	fw_data.sharpness.min = fw_data_internal.sharpness.min;
	    	fw_data.sharpness.max = fw_data_internal.sharpness.max;
	    	
	    	fw_data.lower_part_enhancement.pos = fw_data_internal.lower_part_enhancement.pos;
	    	fw_data.lower_part_enhancement.level = fw_data_internal.lower_part_enhancement.level;    		
	    	
	    	fw_data.gain_value = FWDATA_DEFAULT_GAIN_VALUE;
    	}
    	else
    	{
    		fw_data.sharpness.level = FWDATA_DEFAULT_SHARPNESS_LEVEL;
	    	fw_data.sharpness.min = FWDATA_DEFAULT_SHARPNESS_MIN;
	    	fw_data.sharpness.max = FWDATA_DEFAULT_SHARPNESS_MAX;
	    	
	    	fw_data.lower_part_enhancement.pos = (short)FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_POS;
	    	fw_data.lower_part_enhancement.level = FWDATA_DEFAULT_LOWER_PART_ENHANCEMENT_LEVEL;    		
	    	
	    	fw_data.gain_value = FWDATA_DEFAULT_GAIN_VALUE;
    	}
    	
    	// bOld is only ever set to false, and only on success; a null array is allowed and
    	// skipped.
    	if (bSuccess && bOld != null)
			bOld[0] = false;
		
		return bSuccess;
	}
	
	/**
	 * Parses the raw block field by field in the order length() sums; any change to the layout
	 * must keep both in step.
	 */
	boolean Read(FW_DATA_INTERNAL fw_data)
	{
		FW_DATA_INTERNAL tempfw = new FW_DATA_INTERNAL();		
		
		// The buffer is always sized for the full version 3 layout, whatever version the device
		// holds.
		int len = tempfw.length();		
		buffer = new byte[len];
		
		// The device call named WriteFWData fills buffer here; a nonzero result leaves every field
		// of fw_data untouched and returns false.
		long err = m_device.WriteFWData(buffer, len, false);
		if (err == 0)
		{			
			// multi-byte fields are stored with their bytes reversed relative to DataConversion
			int idx = 0;
			
			byte[] version = new byte[DataConversion.shortLength];
			version[0] = buffer[idx+1];
			version[1] = buffer[idx];
			fw_data.version = DataConversion.toShort(version);
			idx += DataConversion.shortLength;
			
			byte[] Reserved = new byte[DataConversion.intLength];
			Reserved[0] = buffer[idx+3];
			Reserved[1] = buffer[idx+2];
			Reserved[2] = buffer[idx+1];
			Reserved[3] = buffer[idx];
			fw_data.reserved = DataConversion.toInt(Reserved);					
			idx += DataConversion.intLength;
					
			byte[] numberOfInt = new byte[DataConversion.shortLength];
			numberOfInt[0] = buffer[idx+1];
			numberOfInt[1] = buffer[idx];
			fw_data.window.x = DataConversion.toShort(numberOfInt);
			
			numberOfInt = new byte[DataConversion.shortLength];
			numberOfInt[0] = buffer[idx+3];
			numberOfInt[1] = buffer[idx+2];
			fw_data.window.y = DataConversion.toShort(numberOfInt);
			
			numberOfInt = new byte[DataConversion.shortLength];
			numberOfInt[0] = buffer[idx+5];
			numberOfInt[1] = buffer[idx+4];
			fw_data.window.width = DataConversion.toShort(numberOfInt);
			
			numberOfInt = new byte[DataConversion.shortLength];
			numberOfInt[0] = buffer[idx+7];
			numberOfInt[1] = buffer[idx+6];
			fw_data.window.height = DataConversion.toShort(numberOfInt);
			
			idx += SENSOR_WINDOW.length();
			// Each offset value is two reversed bytes at idx + 2*j.
			for( int j=0; j < fw_data.offset_values.length; j++) {
				numberOfInt = new byte[DataConversion.shortLength];
				numberOfInt[0] = buffer[idx+1 +(j)*2];
				numberOfInt[1] = buffer[(j)*2 + idx];
				fw_data.offset_values[j] = DataConversion.toShort(numberOfInt);
			}
			idx += fw_data.offset_values.length*DataConversion.shortLength;
			
			// Each cross point takes 6 bytes: x integer (2, reversed), x fraction (1), y integer
			// (2, reversed), y fraction (1); 41 by 31 points give 7626 bytes.
			for(int j=0; j<YPOINT; j++)
			{
				for(int i=0;i<XPOINT ;i++)
				{
					numberOfInt = new byte[DataConversion.shortLength];
					numberOfInt[0] = buffer[idx+1];
					numberOfInt[1] = buffer[idx];
					fw_data.cross_points[j][i].x.integer = DataConversion.toShort(numberOfInt);
					fw_data.cross_points[j][i].x.fraction = buffer[idx+2];
					numberOfInt = new byte[DataConversion.shortLength];
					numberOfInt[0] = buffer[idx+4];
					numberOfInt[1] = buffer[idx+3];
					fw_data.cross_points[j][i].y.integer = DataConversion.toShort(numberOfInt);
					fw_data.cross_points[j][i].y.fraction = buffer[idx+5];
					idx += 6;
				}
			}
			
			// The image is filled row by row over the first index, which has
			// BACKGROUND_IMAGE_WIDTH entries of BACKGROUND_IMAGE_HEIGHT bytes each.
			for(int j=0; j < fw_data.background_image.length; j++)
			{
				for(int i=0; i < fw_data.background_image[j].length ;i++)
				{
					fw_data.background_image[j][i] = buffer[idx];
					idx++;
				}
			}
			
			numberOfInt = new byte[DataConversion.shortLength];
			numberOfInt[0] = buffer[idx+1];
			numberOfInt[1] = buffer[idx];
			fw_data.exposure_time = DataConversion.toShort(numberOfInt);
			idx += DataConversion.shortLength;
			
			numberOfInt = new byte[DataConversion.shortLength];
			numberOfInt[0] = buffer[idx+1];
			numberOfInt[1] = buffer[idx];
			fw_data.mean_value_blend = DataConversion.toShort(numberOfInt);
			idx += DataConversion.shortLength;
			
			for(int j=0; j < fw_data.blend_curve.length; j++)
			{
				fw_data.blend_curve[j] = buffer[idx];
				idx++;
			}
			
			// Sharpness and enhancement exist from version 2, so idx only advances past them when
			// the version says they are present.
			if (fw_data.version >= 2)
			{
				fw_data.sharpness.level = buffer[idx];
				fw_data.sharpness.min = buffer[idx+1];
				fw_data.sharpness.max = buffer[idx+2];
				idx+= SHARPNESS.length();
				
				numberOfInt = new byte[DataConversion.shortLength];
				numberOfInt[0] = buffer[idx+1];
				numberOfInt[1] = buffer[idx];
				fw_data.lower_part_enhancement.pos = DataConversion.toShort(numberOfInt);		
				fw_data.lower_part_enhancement.level = buffer[idx+2];
				idx+=LOWER_PART_ENHANCEMENT.length();
			}	
			
			// gain_value and checksum exist only from version 3; for lower versions their bytes
			// stay unread.
			if (fw_data.version >= 3)
			{
				numberOfInt = new byte[DataConversion.shortLength];
				numberOfInt[0] = buffer[idx+1];
				numberOfInt[1] = buffer[idx];
				fw_data.gain_value = DataConversion.toShort(numberOfInt);
				idx +=DataConversion.shortLength;
				
				numberOfInt = new byte[DataConversion.shortLength];
				numberOfInt[0] = buffer[idx+1];
				numberOfInt[1] = buffer[idx];
				fw_data.checksum = DataConversion.toShort(numberOfInt);						
				idx +=DataConversion.shortLength;				
			}
						
			return true;
		}
		
		return false;
	}
	
	public FW_DATA GetFwData()
	{
		return getM_fwData();
	}
	
	/**
	 * Returns the raw block from the latest read, or null before any read.
	 */
	public byte[] GetFwDataInternalBuffer()
	{
		return buffer;
	}
	public FW_DATA getM_fwData() {
		return m_fwData;
	}
	public void setM_fwData(FW_DATA m_fwData) {
		this.m_fwData = m_fwData;
	}
}
