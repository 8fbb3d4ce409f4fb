/*
 * Turns XML reply strings from the server into app beans: command replies, login results, switch
 * missions, sensor readings, linked devices, online devices, user messages and auto-control
 * triggers. Every method builds its own DOM from the string, finds the "rep" or "repdata" elements
 * anywhere in the document, and walks their direct children. Child element names are compared
 * ignoring case, and whitespace text nodes are skipped because their names never match. Parser and
 * IO failures are printed and become a null or default result, but number and substring errors in
 * field text are not caught and reach the caller. Three parsers also write shared static state:
 * the two time fields here and the user's company id in GlobalVarData, so the most recent call
 * wins.
 */
package com.px.svr.data;

import com.example.px.bean.BluetoothNodeInfo;
import com.example.px.bean.DevAutoCtrlTriger;
import com.example.px.bean.RTCMission;
import com.example.villagesmartdev.GlobalVarData;
import com.px.svr.bean.DevSensorData;
import com.px.svr.bean.DeviceState;
import com.px.svr.bean.OperRepCmd;
import com.px.svr.bean.SensorData;
import com.px.svr.bean.UserMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 服务器数据分析处理器
 */
public class SvrDataParser {

    /**
     * Server time, written only by parserMissionListRepXMLData and parserDevSensorXMLDatas from a
     * "time" child, scaled by 1000. It stays 0 until one of them sees such an element. It is a
     * plain static field with no locking, so readers see whichever parse wrote last.
     */
    public static long lCurSvrTime=0;
    /**
     * Written only by parserDevGroupSensorXMLData from its "time" child, scaled by 1000 the same
     * way. It stays 0 until that parser sees such an element, and it never changes lCurSvrTime.
     */
    public static long lPrvSensorDataTime =0;


    //--------- 远程控制命令回显数据解析----------------
    public  static OperRepCmd parserCmdRepXMLData(String strXML){

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            // A null strXML throws NullPointerException here, and none of the catch clauses below
            // handle it. Text that is not well-formed XML raises SAXException, so the method
            // returns null.
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // getElementsByTagName matches "rep" with exact case, at any depth and in document
            // order. The child names below, by contrast, are compared ignoring case.
            NodeList nl = doc.getElementsByTagName("rep");

            // The result is created before the loop. A reply with no "rep" element, or with no
            // matching children, therefore still returns a non-null OperRepCmd holding its default
            // fields. When there are several rep elements, all of them write into this one object
            // and later values overwrite earlier ones.
            OperRepCmd repCmd = new OperRepCmd();

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();

                        if ("cod".equalsIgnoreCase(strName)) {
                            // Integer.valueOf does not trim its input. Text such as " 0" or any
                            // non-numeric code throws NumberFormatException out of the method,
                            // because only parser and IO exceptions are caught.
                            repCmd.setCode(Integer.valueOf(dev.getTextContent()));
                        }
                        else if("cmd".equalsIgnoreCase(strName)){
                            repCmd.setCmdIndex(Integer.valueOf(dev.getTextContent()));
                        }
                        else if("desc".equalsIgnoreCase(strName)){
                            repCmd.setmCmdDesc(dev.getTextContent());
                        }
                    }
                }
            }
            return  repCmd;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when building the parser, parsing the XML or reading the stream failed.
        // Every other path returns the object built above.
        return null;
    }


    /**
     * 取得命令回响的码
     * @param strXML  输入xml数据
     * @return  返回命令的回响码，没有找到则返回-1
     */
    public static  int  getRepCodeXMLData(String strXML){
        // Stays -1 when no "rep" or "repdata" child is named "cod" or "code", and also when
        // parsing fails.
        int  nCod =-1;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // "rep" is searched first. The first "cod" or "code" child of any rep returns at once,
            // so "repdata" is consulted only when no rep supplies a code. Example: a document
            // holding a rep with cod 3 and a repdata with code 5 returns 3.
            NodeList nl = doc.getElementsByTagName("rep");

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();
                        if ("cod".equalsIgnoreCase(strName)) {
                            // Returns from inside the try. A non-numeric code throws
                            // NumberFormatException instead of falling back to -1.
                            return Integer.valueOf(dev.getTextContent());
                        }
                        else if("code".equalsIgnoreCase(strName)) {
                            return Integer.valueOf(dev.getTextContent());
                        }
                    }
                }
            }

            // Second pass over "repdata" elements. It accepts the same two names and applies the
            // same first-match-wins rule.
            nl = doc.getElementsByTagName("repdata");

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();
                        if ("cod".equalsIgnoreCase(strName)) {
                            return Integer.valueOf(dev.getTextContent());
                        }
                        else if("code".equalsIgnoreCase(strName)) {
                            return Integer.valueOf(dev.getTextContent());
                        }
                    }
                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  nCod;
    }


    /**
     * 解析服务器回响的携带信息的登录回显数据
     * @return 返回用户id，失败返回-1
     */
    public static  int  parserLoginRepXMLData(String strXML){
        // Both start at -1. cmpID is the string "-1", so a reply with a uid but no gid still
        // parses below to company id -1.
        int     nUID =-1;
        String  cmpID="-1";

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            NodeList nl = doc.getElementsByTagName("rep");

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();
                        // These are two separate ifs rather than an else-if, but the names differ,
                        // so at most one matches per node. A later "uid" or "gid", in the same rep
                        // or a later one, overwrites the earlier value.
                        if ("uid".equalsIgnoreCase(strName)) {
                            nUID=Integer.valueOf(dev.getTextContent());
                        }
                        if("gid".equalsIgnoreCase(strName)) {
                            cmpID=dev.getTextContent();
                        }
                    }
                }
            }

            // The company id is written to GlobalVarData only when a uid ≥ 0 was found, so a
            // failed login leaves the previous id in place. A gid of "null" (any case) or an empty
            // string maps to -1. Any other gid must parse as an integer: "12" gives 12, while "x"
            // throws NumberFormatException, and then the uid is never returned.
            if(nUID>=0){
                if(cmpID.equalsIgnoreCase("null") || cmpID.length()==0) {
                    GlobalVarData.gCurUserCmpID = -1;
                }
                else  {
                    GlobalVarData.gCurUserCmpID=Integer.valueOf(cmpID);
                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 means either that no uid child was present or that parsing failed. The caller cannot
        // tell these two cases apart.
        return  nUID;
    }

    /**
     * 解析开关任务的列表
     * @param strXML 服务器返回的xml数据
     * @return    返回开关设备的任务列表
     */
    public static List<RTCMission>  parserMissionListRepXMLData(String strXML) {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // The list is created only after the document parses. A reply with no mission elements
            // therefore yields an empty list, and null comes only from the catch paths.
            List<RTCMission> missionList = new ArrayList<RTCMission>();

            NodeList nl = doc.getElementsByTagName("rep");
            // The formatter is local to this call, so it is never shared between threads. It reads
            // the 14-digit "tm" text in the JVM's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

            for (int i = 0; i < nl.getLength(); i++) {
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if (devList != null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node mission = devList.item(k);
                        String strName = mission.getNodeName();

                        if ("mission".equalsIgnoreCase(strName)) {

                            // Each "mission" child gets a fresh RTCMission. Any field whose child
                            // element is absent keeps RTCMission's default value.
                            RTCMission  rtcMission = new RTCMission();

                            NodeList    missionInfoList = mission.getChildNodes();
                            for(int n=0;n<missionInfoList.getLength();n++){
                                Node info = missionInfoList.item(n);
                                String infoName = info.getNodeName();

                                if ("tm".equalsIgnoreCase(infoName)) {
                                    // The parsed date becomes epoch milliseconds. It is stored in
                                    // lSystemTime and also passed to setTime. Any parse failure is
                                    // swallowed, leaving both at their earlier values, so a bad
                                    // "tm" does not drop the mission.
                                    try {
                                        rtcMission.lSystemTime = format.parse(info.getTextContent()).getTime();
                                        rtcMission.setTime( rtcMission.lSystemTime);
                                    }
                                    catch (Exception e){
                                    }
                                }
                                if ("mid".equalsIgnoreCase(infoName)) {
                                   rtcMission.nId =Integer.valueOf(info.getTextContent());
                                }
                                if ("opr".equalsIgnoreCase(infoName)) {

                                }
                                // oco: 十位以上为开关编号，个位为命令类型
                                if ("oco".equalsIgnoreCase(infoName)) {
                                    // Worked example: oco 123 gives nSwitchId 123/10 = 12 and
                                    // nCmdType 123%10 = 3. The text is parsed twice, and
                                    // non-numeric text throws NumberFormatException out of the
                                    // method.
                                    rtcMission.nSwitchId = Integer.valueOf(info.getTextContent())/10;
                                    rtcMission.nCmdType =Integer.valueOf(info.getTextContent())%10;
                                }
                                if ("info".equalsIgnoreCase(infoName)) {
                                    String strFlag = info.getTextContent();

                                    // info must be exactly five characters, otherwise all three
                                    // fields keep their defaults. Example: "11127" gives nEnable
                                    // 1, nWeekEnable 1 and nWeek 127. A non-digit character throws
                                    // NumberFormatException.
                                    if(strFlag!=null && 5==strFlag.length()){
                                        rtcMission.nEnable =Integer.valueOf(strFlag.substring(0,1));
                                        rtcMission.nWeekEnable=Integer.valueOf(strFlag.substring(1,2));
                                        rtcMission.nWeek = Integer.valueOf(strFlag.substring(2,5));
                                    }
                                }
                                if ("len".equalsIgnoreCase(infoName)) {
                                    // len is taken as a whole integer with no scaling.
                                    rtcMission.nMissionLen=Integer.valueOf(info.getTextContent());
                                }
                            }

                            // The mission is added even when none of its children matched. A bare
                            // mission element therefore still adds a default RTCMission.
                            missionList.add(rtcMission);

                        }
                        else if ("time".equalsIgnoreCase(strName)) {
                            // "time" is a sibling of the mission elements. Its value is multiplied
                            // by 1000, so 1700 becomes 1700000. Every later "time" element
                            // overwrites it, and so does parserDevSensorXMLDatas.
                            lCurSvrTime=Long.valueOf(mission.getTextContent());
                            lCurSvrTime*=1000;
                        }
                    }
                }
            }
            return  missionList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  null;

    }

    /**
     * 解析开关任务的查询结果
     * @param strXML 服务器返回的xml数据
     * @return    返回第一个开关任务，没有则返回null
     */
    public static RTCMission  parserMissionQueryRepXMLData(String strXML){

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据

            // Returns on the first "mission" child found across all rep elements and ignores any
            // that follow. It returns null when no mission exists, as well as on parse failure.
            NodeList nl = doc.getElementsByTagName("rep");

            for (int i = 0; i < nl.getLength(); i++) {
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if (devList != null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node mission = devList.item(k);
                        String strName = mission.getNodeName();
                        if ("mission".equalsIgnoreCase(strName)) {

                            RTCMission  rtcMission = new RTCMission();

                            NodeList    missionInfoList = mission.getChildNodes();
                            for(int n=0;n<missionInfoList.getLength();n++){
                                Node info = missionInfoList.item(n);
                                String infoName = info.getNodeName();

                                // Unlike the list parser, "tm" here is read as a plain long rather
                                // than through the date pattern, and setTime is not called.
                                if ("tm".equalsIgnoreCase(infoName)) {
                                    rtcMission.lSystemTime = Long.valueOf(info.getTextContent());
                                }
                                if ("opr".equalsIgnoreCase(infoName)) {
                                    // The command type comes straight from "opr". "oco" below is
                                    // stored whole, so oco 123 gives nSwitchId 123 rather than
                                    // being split into switch and command.
                                    rtcMission.nCmdType=Integer.valueOf(info.getTextContent());
                                }
                                if ("oco".equalsIgnoreCase(infoName)) {
                                    rtcMission.nSwitchId =Integer.valueOf(info.getTextContent());
                                }
                               if ("info".equalsIgnoreCase(infoName)) {
                                    String strFlag = info.getTextContent();

                                    // The characters of info are not read. A six-character value
                                    // sets id 0, enable 0, week-enable 1 and week 127. Any other
                                    // length leaves these fields at their defaults.
                                    if(strFlag!=null && 6==strFlag.length()){
                                        rtcMission.nId =0;
                                        rtcMission.nEnable =0;
                                        rtcMission.nWeekEnable=1;
                                        rtcMission.nWeek = 127;
                                    }
                                }
                            }

                            return  rtcMission;
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  null;

    }

    /**
     * 解析设备传感器的数据Xml
     * @param strXML 服务器返回的xml数据
     * @return 返回各设备的传感器数据列表
     */
    public static List<DevSensorData>   parserDevSensorXMLDatas(String strXML){

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // Expects each device wrapped in a "devdata" element under repdata. Each devdata
            // becomes one DevSensorData with its own sensor list, MAC and dateline.
            NodeList nl = doc.getElementsByTagName("repdata");
            List<DevSensorData> devSensorInfoList =  new ArrayList<DevSensorData>();

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();

                        if ("devdata".equalsIgnoreCase(strName)) {

                            DevSensorData devData =  new DevSensorData();
                            // A fresh list is made per devdata, so the sensors of different
                            // devices never mix.
                            List<SensorData>   sensorInfoList =new ArrayList<SensorData>();
                            devData.setmSensorDataList(sensorInfoList);

                            NodeList senDatas=dev.getChildNodes();

                            for(int j=0;j<senDatas.getLength();j++){
                                Node dataItem= senDatas.item(j);
                                String itemName = dataItem.getNodeName();
                                if("sensor".equalsIgnoreCase(itemName)){
                                    SensorData nodeInfo = new SensorData();
                                    NodeList infoList = dataItem.getChildNodes();
                                    for(int n=0;n<infoList.getLength();n++){
                                        Node infoItem= infoList.item(n);
                                        // Only element children named did, value, type or state
                                        // are read. Other names, including whitespace text nodes,
                                        // fall through.
                                        if(infoItem.getNodeName()!=null){
                                            if(infoItem.getNodeName().equalsIgnoreCase("did")){
                                                nodeInfo.setDid(Integer.valueOf(infoItem.getTextContent()));
                                            } else if(infoItem.getNodeName().equalsIgnoreCase("value")){
                                                // A malformed sensor value is swallowed and leaves
                                                // SensorData's default value. did, type and state
                                                // are not guarded, so bad text in those throws out
                                                // of the method.
                                                try {
                                                    nodeInfo.setSensorValue(Float.valueOf(infoItem.getTextContent()));
                                                } catch (Exception e) {
                                                }
                                            } else if(infoItem.getNodeName().equalsIgnoreCase("type")){
                                                nodeInfo.setSensorType(Integer.valueOf(infoItem.getTextContent()));
                                            } else if(infoItem.getNodeName().equalsIgnoreCase("state")){
                                                nodeInfo.setState(Integer.valueOf(infoItem.getTextContent()));
                                            }
                                        }
                                    }
                                    sensorInfoList.add(nodeInfo);
                                }
                                else if("mac".equalsIgnoreCase(itemName)) {
                                    devData.setStrMac(dataItem.getTextContent());
                                }
                                else if("dateline".equalsIgnoreCase(itemName)) {
                                    // The devdata dateline is stored exactly as received, without
                                    // the ×1000 scaling applied to "time".
                                    long lDateLine = Long.valueOf(dataItem.getTextContent());
                                    devData.setDateLine(lDateLine);
                                }
                            }

                            devSensorInfoList.add(devData);
                        }
                        else if ("time".equalsIgnoreCase(strName)) {
                            // Same handling as the mission list parser. The value is scaled by
                            // 1000 into the shared lCurSvrTime, overwriting whatever was there.
                            lCurSvrTime=Long.valueOf(dev.getTextContent());
                            lCurSvrTime*=1000;
                        }
                    }
                }
            }
            return  devSensorInfoList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 解析设备组传感器的数据
     * @param strXML 服务器返回的xml数据
     * @return 返回所有设备的传感器数据列表
     */
    public static List<SensorData>   parserDevGroupSensorXMLData(String strXML){

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // Reads the same devdata layout as parserDevSensorXMLDatas but flattens every sensor
            // of every device into one list. Each devdata's mac and dateline are dropped, and each
            // sensor's own "dateline" child is read instead.
            NodeList nl = doc.getElementsByTagName("repdata");

            List<SensorData>   sensorInfoList =new ArrayList<SensorData>();

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();

                        if ("devdata".equalsIgnoreCase(strName)) {

                            NodeList senDatas=dev.getChildNodes();

                            for(int j=0;j<senDatas.getLength();j++){
                                Node dataItem= senDatas.item(j);
                                String itemName = dataItem.getNodeName();
                                if("sensor".equalsIgnoreCase(itemName)){
                                    SensorData nodeInfo = new SensorData();
                                    NodeList infoList = dataItem.getChildNodes();
                                    for(int n=0;n<infoList.getLength();n++){
                                        Node infoItem= infoList.item(n);
                                        if(infoItem.getNodeName()!=null){
                                            if(infoItem.getNodeName().equalsIgnoreCase("did")){
                                                nodeInfo.setDid(Integer.valueOf(infoItem.getTextContent()));
                                            } else if(infoItem.getNodeName().equalsIgnoreCase("value")){
                                                // As in the per-device parser, a bad value is
                                                // ignored while the other numeric fields still throw
                                                // on bad text.
                                                try {
                                                    nodeInfo.setSensorValue(Float.valueOf(infoItem.getTextContent()));
                                                } catch (Exception e) {
                                                }
                                            } else if(infoItem.getNodeName().equalsIgnoreCase("type")){
                                                nodeInfo.setSensorType(Integer.valueOf(infoItem.getTextContent()));
                                            } else if(infoItem.getNodeName().equalsIgnoreCase("state")){
                                                nodeInfo.setState(Integer.valueOf(infoItem.getTextContent()));
                                            } else if(infoItem.getNodeName().equalsIgnoreCase("dateline")){
                                                nodeInfo.setDateline(Long.valueOf(infoItem.getTextContent()));
                                            }
                                        }
                                    }
                                    sensorInfoList.add(nodeInfo);
                                }
                            }
                        }
                        // This is a separate if, not an else-if, but "devdata" and "time" never
                        // coincide. It writes lPrvSensorDataTime, so this parser never moves
                        // lCurSvrTime.
                        if ("time".equalsIgnoreCase(strName)) {
                            lPrvSensorDataTime=Long.valueOf(dev.getTextContent());
                            lPrvSensorDataTime*=1000;
                        }
                    }
                }
            }

            return  sensorInfoList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



        return  null;

    }


    /**
     * 解析设备传感器的数据
     * @param strXML 服务器返回的xml数据
     * @return 返回传感器数据列表
     */
    public static List<SensorData>   parserDevSensorXMLData(String strXML){

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // Expects "sensor" elements directly under repdata, with no devdata wrapper. A
            // devdata-wrapped reply therefore yields an empty list.
            NodeList nl = doc.getElementsByTagName("repdata");

            List<SensorData>   sensorInfoList =new ArrayList<SensorData>();

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();

                        if ("sensor".equalsIgnoreCase(strName)) {
                            SensorData nodeInfo = new SensorData();
                            NodeList infoList = dev.getChildNodes();
                            for(int n=0;n<infoList.getLength();n++){
                                Node infoItem= infoList.item(n);
                                if(infoItem.getNodeName().equalsIgnoreCase("did")){
                                    nodeInfo.setDid(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("value")){
                                    // Unlike the two devdata parsers, a malformed value is not
                                    // caught here. The NumberFormatException leaves the method and
                                    // no list is returned.
                                    nodeInfo.setSensorValue(Float.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("type")){
                                    nodeInfo.setSensorType(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("state")){
                                    nodeInfo.setState(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("dateline")){
                                    nodeInfo.setDateline(Long.valueOf(infoItem.getTextContent()));
                                }
                            }
                            sensorInfoList.add(nodeInfo);
                        }
                    }
                }
            }

            return  sensorInfoList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  null;

    }


    /**
     * Builds one DeviceState per "dev" element under repdata. It copies did, name, type, state,
     * dateline (as registration time), showname and pwd, and ignores unknown children. It returns
     * an empty list when no dev exists, and null only on parser or IO failure. Non-numeric did,
     * type, state or dateline text throws NumberFormatException to the caller.
     */
    public static List<DeviceState> parserUserLinkDevXMLData(String strXML){

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            NodeList nl = doc.getElementsByTagName("repdata");

            List<DeviceState>   devNodeInfoList =new ArrayList<DeviceState>();

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if(devList!=null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();

                        if ("dev".equalsIgnoreCase(strName)) {
                            DeviceState nodeInfo = new DeviceState();
                            NodeList infoList = dev.getChildNodes();
                            for(int n=0;n<infoList.getLength();n++){
                                Node infoItem= infoList.item(n);
                                if(infoItem.getNodeName().equalsIgnoreCase("did")){
                                     nodeInfo.setDid(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("name")){
                                    nodeInfo.setUserName(infoItem.getTextContent()) ;
                                } else if(infoItem.getNodeName().equalsIgnoreCase("type")){
                                    nodeInfo.setDType(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("state")){
                                    nodeInfo.setState(Integer.valueOf(infoItem.getTextContent())) ;
                                } else if(infoItem.getNodeName().equalsIgnoreCase("dateline")){
                                     // The dateline is stored unscaled as the registration time.
                                     nodeInfo.setRegTime(Long.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("showname")){
                                    nodeInfo.setShowName(infoItem.getTextContent()) ;
                                } else if(infoItem.getNodeName().equalsIgnoreCase("pwd")){
                                       nodeInfo.setOperPwd(infoItem.getTextContent()) ;
                                }
                            }
                            devNodeInfoList.add(nodeInfo);
                        }
                    }
                }
            }

            return  devNodeInfoList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  null;

    }


    /**
     * 解析蓝牙/3G网络/Wifi 服务器返回的在线设备数据包
     * @param strXML      需要解析的网络数据包
     * @return 返回在线设备列表
     */
    public List<BluetoothNodeInfo> parserOnlineDevXMLData(String strXML){

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // Unlike the other parsers, this one is an instance method, so callers need an
            // SvrDataParser object. Here each repdata element is itself the device record rather
            // than a container of records.
            NodeList nl = doc.getElementsByTagName("repdata");

            List<BluetoothNodeInfo>   devNodeInfoList =new ArrayList<BluetoothNodeInfo>();

            for(int i = 0; i < nl.getLength(); i ++){
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                // The device is added even when none of its children match. A repdata with no
                // recognized fields still yields a BluetoothNodeInfo with default values.
                if(devList!=null) {
                    // one device per data element, from the fields under it
                    BluetoothNodeInfo nodeInfo = new BluetoothNodeInfo();
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                            if(dev.getNodeName().equalsIgnoreCase("did")){
                                    // did is kept as a string device address rather than parsed as
                                    // an integer, so it cannot throw.
                                    nodeInfo.setDeviceAddr(dev.getTextContent());
                            } else if(dev.getNodeName().equalsIgnoreCase("name")){
                                     nodeInfo.setDeviceName(dev.getTextContent()) ;
                            } else if(dev.getNodeName().equalsIgnoreCase("type")){
                                    // The text of "type" is not read, and a device whose type
                                    // element is present is always given type 0.
                                    nodeInfo.setDeviceType(0) ;
                            } else if(dev.getNodeName().equalsIgnoreCase("state")){
                            } else if(dev.getNodeName().equalsIgnoreCase("dateline")){
                            }
                    }
                    devNodeInfoList.add(nodeInfo);
                }
            }
            return  devNodeInfoList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * 解析用户消息列表
     * @param strXML 服务器返回的xml数据
     * @return 返回用户消息列表
     */
    public static List<UserMessage> parserUserMessageListRepXMLData(String strXML) {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // Created after parsing, so a reply without "msg" elements gives an empty list rather
            // than null.
            List<UserMessage>  msgList =  new ArrayList<UserMessage>();

            NodeList nl = doc.getElementsByTagName("rep");

            for (int i = 0; i < nl.getLength(); i++) {
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if (devList != null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();
                        if ("msg".equalsIgnoreCase(strName)) {

                            // One UserMessage per "msg" child of rep. Fields absent from the
                            // element keep UserMessage's defaults.
                            UserMessage userMsg = new UserMessage();
                            NodeList infoList = dev.getChildNodes();

                            for(int n=0;n<infoList.getLength();n++){
                                Node infoItem= infoList.item(n);
                                if(infoItem.getNodeName().equalsIgnoreCase("mid")){
                                    userMsg.setID(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("usermac")){
                                    userMsg.setUserMac(infoItem.getTextContent()) ;
                                } else if(infoItem.getNodeName().equalsIgnoreCase("dateline")){
                                    // The dateline is stored unscaled as the post time.
                                    // Non-numeric text throws NumberFormatException.
                                    userMsg.setPostTime(Long.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("msgtype")){
                                       // msgtype is kept as text, while the id and the three state
                                       // fields are parsed as integers and throw on bad text.
                                       userMsg.setType(infoItem.getTextContent());
                                } else if(infoItem.getNodeName().equalsIgnoreCase("sender")){
                                    userMsg.setSenderMac(infoItem.getTextContent());
                                } else if(infoItem.getNodeName().equalsIgnoreCase("sender")){
                                    userMsg.setSenderMac(infoItem.getTextContent());
                                } else if(infoItem.getNodeName().equalsIgnoreCase("sender")){
                                    userMsg.setSenderMac(infoItem.getTextContent());
                                } else if(infoItem.getNodeName().equalsIgnoreCase("msgtxt")){
                                    userMsg.setMsgText(infoItem.getTextContent());
                                } else if(infoItem.getNodeName().equalsIgnoreCase("msgdesc")){
                                    userMsg.setMsgDesc(infoItem.getTextContent());
                                } else if(infoItem.getNodeName().equalsIgnoreCase("recvstate")){
                                    // recvstate, readstate and poststate are each parsed
                                    // separately, so one bad value aborts the whole list.
                                    userMsg.setRecvState(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("readstate")){
                                    userMsg.setReadState(Integer.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("poststate")){
                                    userMsg.setPostState(Integer.valueOf(infoItem.getTextContent()));
                                }
                            }
                            msgList.add(userMsg);
                        }
                    }
                }
            }
            return  msgList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * 解析设备触发列表
     * @return 返回设备触发器列表
     */
    public static List<DevAutoCtrlTriger>  parserTriggerListRepXMLData(String strXML) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // 创建一个DocumentBuilderFactory对象
            DocumentBuilder builder = factory.newDocumentBuilder(); // 创建一个DocumentBuilder对象
            Document doc = builder.parse(new ByteArrayInputStream(strXML.getBytes())); // 解析传入的xml数据
            // Created after parsing, so the result is empty rather than null when no trigger
            // element exists.
            List<DevAutoCtrlTriger>   triggerList=new ArrayList<DevAutoCtrlTriger>();

            NodeList nl = doc.getElementsByTagName("rep");

            for (int i = 0; i < nl.getLength(); i++) {
                Node devs = nl.item(i);
                NodeList devList = devs.getChildNodes();

                if (devList != null) {
                    for (int k = 0; k < devList.getLength(); k++) {
                        Node dev = devList.item(k);
                        String strName = dev.getNodeName();

                        // The element name is matched as "tiger", ignoring case. Each match
                        // becomes one DevAutoCtrlTriger, and its missing children leave defaults.
                        if ("tiger".equalsIgnoreCase(strName)) {

                            DevAutoCtrlTriger trigger = new DevAutoCtrlTriger();
                            NodeList infoList = dev.getChildNodes();
                            for(int n=0;n<infoList.getLength();n++){
                                Node infoItem= infoList.item(n);
                                if(infoItem.getNodeName().equalsIgnoreCase("tvalue")){
                                    // The threshold is parsed as a float, so "25.5" gives 25.5.
                                    // Non-numeric text throws NumberFormatException out of the
                                    // method.
                                    trigger.setCtrlValue(Float.valueOf(infoItem.getTextContent()));
                                } else if(infoItem.getNodeName().equalsIgnoreCase("opr")){
                                } else if(infoItem.getNodeName().equalsIgnoreCase("oco")){
                                    // oco is stored whole as the control command. It is not split
                                    // into switch and command the way mission lists split it.
                                    trigger.setCtrlCmd(Integer.valueOf(infoItem.getTextContent()));
                                }  else if(infoItem.getNodeName().equalsIgnoreCase("info")){
                                           // info: 前两位传感器类型，第三位是否大于，第四位是否启用
                                           String  strTFlag = infoItem.getTextContent();
                                           // Example: "0511" gives sensor type 5, isBiger 1 and
                                           // enable 1, and any characters beyond the fourth are
                                           // ignored. Text shorter than four characters throws
                                           // StringIndexOutOfBoundsException, which is not caught,
                                           // so no list is returned.
                                           String   strSType= strTFlag.substring(0,2);
                                           String   strBiger= strTFlag.substring(2,3);
                                           String   strEnable=strTFlag.substring(3,4);

                                            trigger.setSensorType(Integer.valueOf(strSType));
                                            trigger.setIsBiger(Integer.valueOf(strBiger));
                                            trigger.setEnable(Integer.valueOf(strEnable));
                                }
                            }
                            triggerList.add(trigger);
                        }
                    }
                }
            }
            // Returned even when some trigger elements had no matching children. Such triggers
            // keep their default values.
            return  triggerList;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  null;
    }


}
