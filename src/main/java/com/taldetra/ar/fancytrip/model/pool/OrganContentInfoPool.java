/*
 * Holds the content of one organ: roles, structures, targets and locations kept in id-keyed sets,
 * plus label sets grouped by label type. ResetContent has to run first. It replaces the previous
 * content and links each role to its location, parent target and resource node, and each target to
 * its resource node. GetIdentfyData depends on those links: it groups targets into datasets by
 * resource id and attaches roles to their targets. GetIdentfyDataForJson serialises those datasets
 * with Gson.
 */
package com.taldetra.ar.fancytrip.model.pool;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.bean.DupInfo;
import com.taldetra.ar.fancytrip.model.bean.DupLocationInfo;
import com.taldetra.ar.fancytrip.model.bean.DupRoleInfo;
import com.taldetra.ar.fancytrip.model.bean.DupStructureInfo;
import com.taldetra.ar.fancytrip.model.bean.DupTargetInfo;
import com.taldetra.ar.fancytrip.model.bean.LabelInfo;
import com.taldetra.ar.fancytrip.model.bean.OrganContentInfo;
import com.taldetra.ar.fancytrip.model.bean.OrganInfo;
import com.taldetra.ar.fancytrip.model.bean.OrganLocationLabelInfo;
import com.taldetra.ar.fancytrip.model.bridges.IdentfyData;

import java.util.HashMap;
import java.util.Map;

public class OrganContentInfoPool {
	private OrganInfo organInfo;
	private DupInfo dupInfo;
	
	/**
	 * Returns 0 while no content is loaded, either before the first ResetContent or after Clear.
	 */
	public long getCurrentOid(){
		if(organInfo == null)
			return 0;
		return organInfo.id;
	}
	
	private ObjHashSet<DupRoleInfo> Roles = new ObjHashSet<DupRoleInfo>();
	private ObjHashSet<DupStructureInfo> Structures = new ObjHashSet<DupStructureInfo>();
	private ObjHashSet<DupTargetInfo> Targets = new ObjHashSet<DupTargetInfo>();
	private ObjHashSet<DupLocationInfo> Locations = new ObjHashSet<DupLocationInfo>();
	/**
	 * Label sets keyed by label type; Clear only empties them, so a type's key stays in the map
	 * across content resets.
	 */
	private HashMap<Integer, ObjHashSet<LabelInfo>> LocationLabels = new HashMap<Integer, ObjHashSet<LabelInfo>>();
	
	public OrganContentInfoPool()
	{
		
	}
	
	public void ResetContent(OrganContentInfo content)
	{
		// Empties every set first, so the merges below by the "id" field start from empty sets.
		Clear();
		
		organInfo = content.organ;
		dupInfo  = content.dup;
		
		Roles.Meger("id",content.roles);
		Structures.Meger("id",content.structures);
		Targets.Meger("id",content.targets);
		Locations.Meger("id",content.locations);
		
		// Links are resolved only after all four sets are merged, because the lookups read from
		// Locations and Targets.
		Roles.Vister(new ObjHashSet.VisterCall<DupRoleInfo>(){
			@Override
			public void vister(DupRoleInfo v) {
				v.locationInfoRef = Locations.find(v.born_location_id);
				v.targetInfoRef = Targets.find(v.parent_target_id);
				v.resNodeInfoRef = AppController.GetAppController().GetResDownloadMgr().getResMap().find(v.res_id);
			}			
		});
		
		Targets.Vister(new ObjHashSet.VisterCall<DupTargetInfo>(){
			@Override
			public void vister(DupTargetInfo v) {
				v.resNodeInfoRef = AppController.GetAppController().GetResDownloadMgr().getResMap().find(v.res_id);
			}			
		});
		
	}
	
	private void Clear()
	{
		organInfo = null;
		dupInfo = null;
		
		Roles.Clear();
		Structures.Clear();
		Targets.Clear();
		Locations.Clear();
		// Each label set is emptied, but its entry stays in the map.
		for(ObjHashSet<LabelInfo> v : LocationLabels.values()){
			v.Clear();
		}
	}
	
	public IdentfyData GetIdentfyData(){
		final IdentfyData identfyData = new IdentfyData();
		// Maps each target id to the TargetInfo built for it; the roles pass looks up parents
		// here, so targets must be visited before roles.
		final Map<Long,IdentfyData.TargetInfo> tmpTargets =new HashMap<Long,IdentfyData.TargetInfo>();
		
		Targets.Vister(new ObjHashSet.VisterCall<DupTargetInfo>(){
			@Override
			public void vister(DupTargetInfo v) {
				
				// A target with no resolved resource node is left out, and so are its roles.
				if(v.resNodeInfoRef != null){
					// Datasets are keyed by resource id as a string. For example, two targets
					// whose resource id is 7 both go into dataset "7": the first creates it and
					// the second reuses it.
					IdentfyData.DatasetInfo datasetInfo = identfyData.datasets.get(""+v.resNodeInfoRef.resId);
					if(datasetInfo == null){
						datasetInfo = identfyData.new DatasetInfo(""+v.resNodeInfoRef.resId,v.resNodeInfoRef.name);
						identfyData.datasets.put(""+datasetInfo.id,datasetInfo);
					}
					IdentfyData.TargetInfo targetInfo =  identfyData.new TargetInfo();
					targetInfo.name = v.vf_name;
					targetInfo.type = v.type;
					targetInfo.attr =v.vf_attribs;
					targetInfo.param = v.param_content;
					datasetInfo.targets.add(targetInfo);
					tmpTargets.put(v.id, targetInfo);
				}
			
			}});
		Roles.Vister(new ObjHashSet.VisterCall<DupRoleInfo>(){
			@Override
			public void vister(DupRoleInfo v) {
				// Drops a role whose parent target is missing or has no resource node.
				if(v.targetInfoRef == null || v.targetInfoRef.resNodeInfoRef == null) return;
				
				IdentfyData.TargetRoleInfo targetRoleInfo = identfyData.new TargetRoleInfo();
				
				targetRoleInfo.id = "" + v.id;
				
				// A type 1 role takes the resource name when its resource is resolved; a type 2
				// role is kept without it; a role of any other type is dropped.
				if(v.type == 1 ){
					if(v.resNodeInfoRef != null){
						targetRoleInfo.res_name = v.resNodeInfoRef.name;
					}
				}else if(v.type == 2){
					
				}else{
					return;
				}
						
				targetRoleInfo.type = v.type;
				targetRoleInfo.offset_x = v.offset_x;
				targetRoleInfo.offset_y = v.offset_y;
				targetRoleInfo.offset_z = v.offset_z;
				targetRoleInfo.rotate_x = v.rotate_x;
				targetRoleInfo.rotate_y = v.rotate_y;
				targetRoleInfo.rotate_z = v.rotate_z;
				targetRoleInfo.scale = v.scale;
				// Reads attribs bit by bit: bit 0 sets seperate, bit 1 autoEvent, bit 2
				// showTemplateObj. For example, attribs 5 (binary 101) sets seperate and
				// showTemplateObj, but not autoEvent.
				targetRoleInfo.seperate = ((v.attribs & 0x0001 )==1);
				targetRoleInfo.autoEvent = ((v.attribs >> 1 & 0x0001 )== 1);
				targetRoleInfo.showTemplateObj = ((v.attribs >> 2 & 0x0001 )== 1);
				
				targetRoleInfo.audio_url = v.audio_url;
				targetRoleInfo.jsonExtParams = v.param_content;
				
				// A role whose parent id has no entry in tmpTargets is built but never attached to
				// a target.
				IdentfyData.TargetInfo  targetInfo= tmpTargets.get(v.parent_target_id);
				if(targetInfo != null){
					targetInfo.targetRoles.add(targetRoleInfo);
				}	
			}});
		
		return identfyData;
	}
	
	public String GetIdentfyDataForJson(){
		IdentfyData identfyData = GetIdentfyData();
		Gson jsonEncode = new Gson();
		// Serialises only the datasets map, not the whole IdentfyData.
		return jsonEncode.toJson(identfyData.datasets);
	}
	
	
	
	
	/**
	 * A null or empty array returns early and leaves the existing labels of that type untouched; a
	 * type's set is created the first time the type is used.
	 */
	public void SetLabelData(int ltype,LabelInfo[] lstLabelInfo) 
	{
		if(lstLabelInfo == null || lstLabelInfo.length <= 0 )
			return;
		
		if(!LocationLabels.containsKey(ltype))
			LocationLabels.put(ltype, new ObjHashSet<LabelInfo>());
		
		ObjHashSet<LabelInfo> labelSet = LocationLabels.get(ltype);
		
		if(labelSet == null)
		{
			System.out.println("there is no label type:"+ltype +" in the map");
			return;
		}
		// Types below UserLabelType.nearby are location labels. Each one is cast to
		// OrganLocationLabelInfo, linked to a location from the current content and added without
		// clearing the set. Types at or above nearby replace their whole set.
		if(ltype < Constants.UserLabelType.nearby){
			for(int i = 0 ;i< lstLabelInfo.length;++i){
				LabelInfo labelInfo = lstLabelInfo[i];
					((OrganLocationLabelInfo)labelInfo).locationInfoRef = Locations.find(((OrganLocationLabelInfo)labelInfo).locationId);
					labelSet.Add(labelInfo.GetId(), labelInfo);
			}
		}else{
			SetUserLabeData(ltype, lstLabelInfo);
		}
		
	}
	
	private void SetUserLabeData(int ltype,LabelInfo[] infolst){
		ObjHashSet<LabelInfo> labelSet = LocationLabels.get(ltype);
		
		if(labelSet == null)
		{
			System.out.println("there is no label type:"+ltype +" in the map");
			return;
		}
		// User labels replace everything held before for this type.
		labelSet.Clear();
		
		if(infolst!= null){
			for(int i = 0; i < infolst.length; i++){
				labelSet.Add(infolst[i].GetId(), infolst[i]);
			}
		}
		
	}
	
}
