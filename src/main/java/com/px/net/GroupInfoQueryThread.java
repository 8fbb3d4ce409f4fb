package com.px.net;

import com.px.svr.bean.GroupInfo;
import com.px.svr.bean.OperRepCmd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Fetches group info over HTTP, fills the list passed to setGroupInfoList, then sends msgCode.
 */
public class GroupInfoQueryThread extends HttpXmlThread implements Runnable
{

	private  List<GroupInfo> mGroupInfoList = null;


	@Override
	public void run()
	{

		strResult = this.getURLResponse(this.strUrl);

		this.parserGroupInfoQueryResult(strResult);
		this.sendMessage(msgCode);
	}

	/**
	 * 
	 * @Title: setGroupInfoList
	 * 
	 * @param groupInfoList
	 */
	public void setGroupInfoList(List<GroupInfo> groupInfoList)
	{
		mGroupInfoList = groupInfoList;
	}

	/**
	 * 
	 * @Title: getGroupInfoList
	 * 
	 * @return
	 */
	public List<GroupInfo> getGroupInfoList()
	{
		return mGroupInfoList;
	}

	/**
	 * 
	 * @Title: parserGroupInfoQueryResult
	 * 
	 * @Description: 解析分组信息查询结果
	 * 
	 * @param strXMLData
	 */
	private void parserGroupInfoQueryResult(String strXMLData)
	{
		// The outer catch absorbs every exception, including NumberFormatException from bad
		// numbers, so run always goes on to send msgCode. A reply that does not parse leaves the
		// list empty and sends an empty reply with msgCode, as a failed fetch does.
		try
		{
			if (mGroupInfoList == null)
			{
				return;
			}
	
			
			// The list is cleared before parsing, so a failure partway through leaves only the
			// groups parsed so far.
			mGroupInfoList.clear();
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
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new ByteArrayInputStream(strXMLData.getBytes()));
			
				/*
				<?xml version="1.0" encoding="utf-8"?> 
				<rep opr="52" id="9"> 
					-<repdata id="0"> 
						-<device> 
							<cod>0</cod> 
							<did>14</did> 
							<name>222</name> 
							-<group lst=""> 
								<id>9</id> 
								<type>1</type> 
								<state>0</state>
								<dateline>1393221592</dateline>
								<name>sssss</name>
								<desc></desc>
							</group> 
						</device> 
					</repdata> 
				</rep>
				
				*/
				NodeList nl = doc.getElementsByTagName("repdata");
				OperRepCmd  repCmd = new OperRepCmd();
				for (int i = 0; i < nl.getLength(); i++)
				{
					Node devs = nl.item(i);
					GroupInfo	group = null;
					NodeList devList = ((Element) devs).getElementsByTagName("*");
					if (devList == null)
					{
						continue;
					}
	
					// Every element under repdata is visited, so a group inside a device element,
					// as in the sample above, is read as well as one directly under repdata.
					for (int k = 0; k < devList.getLength(); k++)
					{
						Node dev = devList.item(k);
						String strName = dev.getNodeName();
						if ("cod".equalsIgnoreCase(strName))
						{
							repCmd.setCode( Integer.valueOf(dev.getTextContent()) );
						}
						else if ("cmd".equalsIgnoreCase(strName))
						{
							repCmd.setCmdIndex( Integer.valueOf(dev.getTextContent()) );
						}
						else if ("desc".equalsIgnoreCase(strName))
						{
							repCmd.setmCmdDesc( dev.getTextContent() );
						}
						else if ("group".equalsIgnoreCase(strName))
						{
							// Each group element adds one GroupInfo. Child elements missing from
							// it leave those fields unset, and unknown children are ignored.
							group = new GroupInfo();
							NodeList InfoItemList = dev.getChildNodes();
							for (int n = 0; n < InfoItemList.getLength(); n++)
							{
								Node info = InfoItemList.item(n);
								String infoName = info.getNodeName();
								if ("id".equalsIgnoreCase(infoName))
								{
									group.setGid( Integer.valueOf(info.getTextContent()) );
								}
								else if ("type".equalsIgnoreCase(infoName))
								{
									group.setType( Integer.valueOf(info.getTextContent()) );
								}
								else if ("state".equalsIgnoreCase(infoName))
								{
									group.setState( Integer.valueOf(info.getTextContent()) );
								}
								else if ("dateline".equalsIgnoreCase(infoName))
								{
									group.setCreateTime( Long.valueOf(info.getTextContent()));
								}
								else if ("name".equalsIgnoreCase(infoName))
								{
									group.setName( info.getTextContent() );
								}
								else if ("desc".equalsIgnoreCase(infoName))
								{
									group.setDesc( info.getTextContent() );
								}
							}
							
							// Groups keep document order, and groups from every repdata element go
							// into one list.
							mGroupInfoList.add(group);							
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
				strResult = "";
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			mGroupInfoList.clear();
			strResult = "";
		}

	}
}
