/*
 * Pairs a static data type number with its name, both held as strings.
 */
package com.nortedor.app110.response.model;

public class _MicObserationTypeInfo
{
	
	/**静态数据类型编号	*/
	public String enumsNum;

	/**静态数据类型名称	*/
	public String type;
}
