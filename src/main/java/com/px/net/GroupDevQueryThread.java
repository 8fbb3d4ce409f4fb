/*
 * Fetches an XML device list over HTTP on a worker thread, turns each dev element into a
 * DeviceState along with its sensor readings, and fills the caller's list before sending msgCode.
 * The caller must supply the list through setDevList before the thread runs; without it, parsing
 * is skipped but the message is still sent. run relies on strUrl, strResult, msgCode,
 * getURLResponse and sendMessage from HttpXmlThread. strResult holds the raw reply text, or is
 * reset to empty if the reply does not parse as XML. Devices whose state is non-zero are placed at
 * the front of the list.
 */
package com.px.net;

import com.px.svr.bean.DevSensorData;
import com.px.svr.bean.DeviceState;
import com.px.svr.bean.SensorData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GroupDevQueryThread extends HttpXmlThread implements Runnable
{

	/**
	 * The list belongs to the caller and is filled in place: parsing clears it and adds to it, so
	 * the caller's own reference sees the new contents.
	 */
	private  List<DeviceState> mDevList = null;


	@Override
	public void run()
	{

		// Fetching, parsing and notifying run in this order on this thread, so the message goes
		// out only after the list is complete.
		strResult = this.getURLResponse(this.strUrl);

		this.parserDevQueryResult(strResult);
		this.sendMessage(msgCode);
	}

	/**
	 * 
	 * @Title: setDevList
	 * 
	 * @param devList
	 */
	public void setDevList(List<DeviceState> devList)
	{
		mDevList = devList;
	}

	/**
	 * 
	 * @Title: getDevList
	 * 
	 * @return
	 */
	public List<DeviceState> getDevList()
	{
		return mDevList;
	}

	/**
	 * 
	 * @Title: parserDevQueryResult
	 * 
	 * @Description: 解析设备查询结果
	 * 
	 * @param strXML
	 */
	private void parserDevQueryResult(String strXML)
	{
		// When no list has been set, nothing is parsed, and run still sends msgCode.
		if (mDevList == null)
		{
			return;
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，防止外部实体注入；不支持该特性的解析器忽略
		try
		{
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
		}

		try
		{
			// The list is cleared before parsing, so a reply that does not parse leaves it empty,
			// and msgCode goes with an empty reply, as after a failed fetch. A non-numeric did,
			// state or dateline throws NumberFormatException, which none of these catches handle.
			mDevList.clear();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The reply string is turned into bytes with the platform default charset before it is
			// parsed.
			Document doc = builder.parse(new ByteArrayInputStream(
					strXML.getBytes()));

			
			/*
			<?xml version="1.0" encoding="utf-8"?>
			<rep opr=" 2" id="3">
				<cod>0</cod>
				<desc>ss</desc>
				<repdata id="3" >
					<dev>
						<did>1</did>
						<name></name>
						<showname>abc</showname>
						<type>0</type>
						<state>0</state>
						<dateline>1351991937</dateline>
					</dev>
					<dev>
						<did>2</did>
						<name></name>
						<showname>efg</showname>
						<type>0</type>
						<state>0</state>
						<dateline>1351991937</dateline>
					</dev>
				</repdata>
			</rep>
			*/
			NodeList nl = doc.getElementsByTagName("repdata");

			// Every repdata element in the document is scanned, so devices from several repdata
			// blocks all end up in one list.
			for (int i = 0; i < nl.getLength(); i++)
			{
				Node devs = nl.item(i);
				// Only direct children are checked; whitespace text nodes between elements fail
				// the dev name test and are passed over.
				NodeList devList = devs.getChildNodes();
				if (devList == null)
				{
					continue;
				}

				for (int k = 0; k < devList.getLength(); k++)
				{
					Node dev = devList.item(k);
					String strName = dev.getNodeName();
					if ("dev".equalsIgnoreCase(strName))
					{
						DeviceState nodeInfo = new DeviceState();

						NodeList infoList = dev.getChildNodes();
						for (int n = 0; n < infoList.getLength(); n++)
						{
							Node infoItem = infoList.item(n);
							if (infoItem.getNodeName().equalsIgnoreCase("did"))
							{
								// Child names are matched without regard to case; unknown children
								// are ignored, and a repeated tag overwrites the value set
								// earlier.
								nodeInfo.setDid(Integer.valueOf(infoItem.getTextContent()));
							}
							else if (infoItem.getNodeName().equalsIgnoreCase("name"))
							{
								nodeInfo.setUserName(infoItem.getTextContent());
							}
							else if (infoItem.getNodeName().equalsIgnoreCase("type"))
							{
								nodeInfo.setDType(Integer.valueOf(infoItem.getTextContent()));
							}
							else if (infoItem.getNodeName().equalsIgnoreCase("state"))
							{
								nodeInfo.setState(Integer.valueOf(infoItem.getTextContent()));
							}
							else if (infoItem.getNodeName().equalsIgnoreCase("dateline"))
							{
								nodeInfo.setRegTime(Long.valueOf(infoItem.getTextContent()));
							}
							else if (infoItem.getNodeName().equalsIgnoreCase("showname"))
							{
								nodeInfo.setShowName(infoItem.getTextContent());
							}
							else if (infoItem.getNodeName().equalsIgnoreCase("pwd"))
							{
								nodeInfo.setOperPwd(infoItem.getTextContent());
							}
							else if (infoItem.getNodeName().equalsIgnoreCase("sensor"))
							{
								//多个传感器
								DevSensorData devSData;
								// The sensor holder is created only for the first sensor child, so
								// all the sensors of one dev collect in a single list.
								if( nodeInfo.getDevSensorData() == null)
								{
									devSData = new DevSensorData();
									List<SensorData> sensorDataList = new ArrayList<SensorData>();
									devSData.setmSensorDataList( sensorDataList );
									nodeInfo.setDevSensorData(devSData);
								}
								
								devSData = nodeInfo.getDevSensorData();
								
								/*
								<sensor>
										<did>2</did>
										<value>3</value>
										<type>PM25</type>
										<state>0</state>
										<dateline>1351855503</dateline>
									</sensor>
			
								*/
								SensorData sData = new SensorData();
								NodeList sDataList = infoItem.getChildNodes();
								for( int m = 0; m < sDataList.getLength(); m++)
								{
									Node sItem = sDataList.item(m);
									if (sItem.getNodeName() == null)
									{
										continue;
									}
									if (sItem.getNodeName().equalsIgnoreCase("did"))
									{
										// Sensor did, state and dateline are parsed without a
										// guard, whereas bad text in value or type only leaves
										// that field unset.
										sData.setDid(Integer.valueOf(sItem.getTextContent()));
									}
									else if (sItem.getNodeName().equalsIgnoreCase("value"))
									{
										try
										{
											sData.setSensorValue(Float.valueOf(sItem.getTextContent()));
										}
										catch(Exception e)
										{
										}
									}
									else if (sItem.getNodeName().equalsIgnoreCase("type"))
									{
										try
										{
											// A type given by name, such as PM25, is dropped like
											// an unparsable value.
											sData.setSensorType( Integer.valueOf(sItem.getTextContent()) );
										}
										catch(Exception e)
										{
										}
									}
									else if (sItem.getNodeName().equalsIgnoreCase("state"))
									{
										sData.setState(Integer.valueOf(sItem.getTextContent()));
									}
									else if (sItem.getNodeName().equalsIgnoreCase("dateline"))
									{
										sData.setDateline(Long.valueOf(sItem.getTextContent()));
									}
								}
								
								// Each sensor element adds one SensorData, even if all of its
								// children were missing or could not be parsed.
								devSData.getSensorDataList().add(sData);
							}
						}
						//状态非0的排在前面
						if (nodeInfo.getState() != 0)
						{
							// Inserting at index 0 puts each non-zero device ahead of every
							// earlier one, so non-zero devices end up in reverse document order
							// while zero-state ones keep theirs; for example, states 0, 2, 3 in
							// that order produce 3, 2, 0.
							this.mDevList.add(0, nodeInfo); // 放到头部
						}
						else
						{
							this.mDevList.add(nodeInfo);
						}
					}
				}// for (int k = 0; k < devList.getLength(); k++)
			}

		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			// Only a SAXException clears strResult; the other two catches leave the fetched text
			// in place.
			strResult = "";
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
}
