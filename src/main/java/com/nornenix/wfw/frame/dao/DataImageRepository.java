/*
 * Spring Data JPA repository for DataImagePO rows keyed by a String id, declaring JPQL reads,
 * counts, bulk updates and bulk deletes. Most queries filter on datamonth, usually with datayear,
 * and then narrow by versionuuid, barcode, tabuuid or ocruuid. Many of them also require status
 * '1'. Most list queries sort by annextypeIndex, annextypeFileIndex, imageindex and createtime, so
 * callers get images grouped by annex type and then by position. The update methods write those
 * same ordering columns, so changing indexes through them changes the order later lists return.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataImagePO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * 功能描述:<br>
 * 影像Repository
 *
 */
@Repository
public interface DataImageRepository extends JpaRepository<DataImagePO, String>, JpaSpecificationExecutor<DataImagePO>{


    /**
     * Returns status '1' rows with nkfj '0' for one year, month and version, sorted only by
     * imageindex rather than by the annex-type order most other list queries use.
     */
    @Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.status='1' and b.nkfj ='0' and  b.datayear = :datayear and b.versionuuid =:versionUuid  order by b.imageindex")
    List<DataImagePO> listBarcodeImageByVersionid(@Param("datamonth") String datamonth,@Param("datayear") String datayear,
    										@Param("versionUuid") String versionUuid);


    
    /**
     * Keeps rows whose rolelevel is at most the given level and whose datasource is not '5'. A
     * null rolelevel makes the comparison unknown in SQL, so no rows come back. filename is the
     * last sort key and breaks ties on equal createtime.
     */
    @Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.datayear = :datayear and b.status='1'  and  b.versionuuid =:versionUuid and b.rolelevel <= :rolelevel and b.datasource <> '5'  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime,b.filename")
	List<DataImagePO> findDataImagePOByVersionidAndLevel(@Param("datamonth") String datamonth, @Param("datayear") String datayear,@Param("versionUuid") String versionUuid, @Param("rolelevel") Integer rolelevel);

	/**
	 * Uses the same year, month, version and status filter as the level query, but with no
	 * rolelevel or datasource limit and no filename tie-break.
	 */
	@Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.datayear = :datayear and b.status='1'  and  b.versionuuid =:versionUuid order by b.annextypeIndex,b.annextypeFileIndex,b.imageindex, b.createtime")
	List<DataImagePO> findDataImagePOByVersionid(@Param("datamonth") String datamonth, @Param("datayear") String datayear,@Param("versionUuid") String versionUuid);


	/**
	 * Restricts the version's active rows to one annextypeCode by exact match, so rows with a null
	 * annextypeCode are never returned here.
	 */
	@Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.datayear = :datayear and b.status='1'  and  b.versionuuid =:versionUuid and b.annextypeCode = :annextypeCode order by b.annextypeIndex,b.annextypeFileIndex,b.imageindex, b.createtime")
	List<DataImagePO> findDataImagePOByVersionidAndAnnexcode(@Param("datamonth") String datamonth, @Param("datayear") String datayear,
															 @Param("versionUuid") String versionUuid, @Param("annextypeCode") String annextypeCode);

	/**
	 * Overload that takes several version ids through an IN clause. Rows from all listed versions
	 * are merged into one list with the same sort and are not grouped by version.
	 */
	@Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.datayear = :datayear and b.status='1'  and  b.versionuuid in (:versionUuid) and b.annextypeCode = :annextypeCode order by b.annextypeIndex,b.annextypeFileIndex,b.imageindex, b.createtime")
	List<DataImagePO> findDataImagePOByVersionidAndAnnexcode(@Param("datamonth") String datamonth, @Param("datayear") String datayear,
															 @Param("versionUuid") List<String> versionUuid, @Param("annextypeCode") String annextypeCode);


    /**
     * Looks up one row by tabuuid within a year and month without checking status. Returns null
     * when nothing matches, and Spring Data throws if more than one row matches, because the
     * return type is a single entity.
     */
    @Query(" select b from DataImagePO b where b.datamonth=:datamonth and b.tabuuid =:tabuuid and  b.datayear=:datayear")
    DataImagePO findOneImageByImageuuid(@Param("tabuuid") String tabuuid,@Param("datayear") String datayear,@Param("datamonth") String datamonth);
    
    /**
     * Overload without datayear: it matches the tabuuid in the given month across every year, so
     * the single-result rule applies over a wider set.
     */
    @Query(" select b from DataImagePO b where b.datamonth=:datamonth and b.tabuuid =:tabuuid ")
    DataImagePO findOneImageByImageuuid(@Param("tabuuid") String tabuuid,@Param("datamonth") String datamonth);
    
    @Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid=:versionuuid order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")  
    List<DataImagePO> findImageByVersionuuid(String datayear,String datamonth,String versionuuid);
    
    /**
     * Same as the three-argument form but also matched on fileuuid, listing every row of any
     * status that shares that fileuuid.
     */
    @Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid=:versionuuid and b.fileuuid=:fileuuid order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
    List<DataImagePO> findImageByVersionuuid(String datayear,String datamonth,String versionuuid,String fileuuid);
    
    /**
     * Named-parameter variant of findImageByVersionuuid that adds the status '1' filter.
     */
    @Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid=:versionuuid and b.status='1' order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
    List<DataImagePO> findImageByVersionuuids(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("versionuuid")String versionuuid);
    
    @Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.ocruuid=:ocruuid and b.status='1' order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
    List<DataImagePO> findImageByOcruuid(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("ocruuid")String ocruuid);
    
	/**
	 * Keeps only rows with isatta '2', datasource '3' and status '1', then narrows them to one
	 * version and typeflag.
	 */
	@Query("from DataImagePO b where b.status='1' and b.isatta='2' AND b.datasource = '3' and b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid=:versionuuid and b.typeflag=:typeflag order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ") 
	List<DataImagePO> findAttachmentByTypeflag(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("versionuuid")String versionuuid,@Param("typeflag") String typeflag);

    /**
     * Returns active rows for one barcode and version whose datasource is '1' through '4', which
     * leaves out other codes such as '5' and '6'.
     */
    @Query("from DataImagePO b where b.datamonth=:datamonth and b.status='1'  and b.datayear=:datayear and b.barcode=:barcode and b.versionuuid=:versionuuid and b.datasource in ('1','2','3','4')  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
    List<DataImagePO> findAttachmentByBarcodeVersion(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("barcode")String barcode,@Param("versionuuid") String versionuuid);

	/**
	 * Narrows the barcode-and-version list to one annextypeCode. The overload below returns the
	 * complementary rows that have no code.
	 */
	@Query("from DataImagePO b where b.datamonth=:datamonth and b.status='1'  and b.datayear=:datayear and b.barcode=:barcode and b.versionuuid=:versionuuid and b.datasource in ('1','2','3','4') and b.annextypeCode = :annextypeCode  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findAttachmentByBarcodeVersionAAndAnnexcode(@Param("datayear") String datayear, @Param("datamonth") String datamonth, @Param("barcode") String barcode, @Param("versionuuid") String versionuuid, @Param("annextypeCode") String annextypeCode);

	/**
	 * Treats a null and an empty annextypeCode alike. Together with the coded overload run for
	 * each code, this covers every such row of the version.
	 */
	@Query("from DataImagePO b where b.datamonth=:datamonth and b.status='1'  and b.datayear=:datayear and b.barcode=:barcode and b.versionuuid=:versionuuid and b.datasource in ('1','2','3','4') and (b.annextypeCode is null or b.annextypeCode = '' )  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findAttachmentByBarcodeVersionAAndAnnexcode(@Param("datayear") String datayear, @Param("datamonth") String datamonth, @Param("barcode") String barcode, @Param("versionuuid") String versionuuid);

	/**
	 * Same filter as findImageByTypeflags but without the status check, so inactive rows are
	 * included.
	 */
	@Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid=:versionuuid and b.typeflag=:typeflag order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findImageByTypeflag(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("versionuuid")String versionuuid,@Param("typeflag") String typeflag);

	/**
	 * Returns attachment rows for a barcode across all versions, since no versionuuid is given.
	 */
	@Query("from DataImagePO b where b.datamonth=:datamonth and b.status='1' and b.isatta='2' AND b.datasource = '3' and b.datayear=:datayear and b.barcode=:barcode order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findAttachmentByBarcode(@Param("datayear") String datayear, @Param("datamonth")String datamonth,
			@Param("barcode")String barcode);

	@Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid=:versionuuid and b.typeflag=:typeflag  and b.status='1' order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findImageByTypeflags(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("versionuuid")String versionuuid,@Param("typeflag") String typeflag);

	/**
	 * Counts attachment rows (status '1', isatta '2', datasource '3') of one version and typeflag
	 * that have exactly this filename. A result above zero means the name is already present.
	 */
	@Query("select count(img) from DataImagePO img where img.datamonth=:datamonth  and img.status='1' and img.isatta='2' and img.datasource = '3' and img.datayear=:datayear and img.versionuuid=:versionuuid and img.typeflag=:typeflag and img.filename=:filename")
	Integer countAttachmentBy(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("versionuuid")String versionuuid,
			@Param("typeflag") String typeflag, @Param("filename") String filename);

	/**
	 * Same count without typeflag, so a filename matches across all typeflags of the version.
	 */
	@Query("select count(img) from DataImagePO img where  img.datamonth=:datamonth and  img.status='1' and img.isatta='2'  and img.datasource = '3' and img.datayear=:datayear and img.versionuuid=:versionuuid  and img.filename=:filename")
	Integer countAttachmentByVersionid(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("versionuuid")String versionuuid,
			@Param("filename") String filename);

	@Query("from DataImagePO where  datamonth=:datamonth and versionuuid = :versionuuid and nkfj = '1' and status = '1'")
    List<DataImagePO> findDataImagePOByIdAndNkfj(String datamonth, String versionuuid);

    /**
     * Matches any tabuuid in the array within the month, in no set order. Ids without a row are
     * simply absent, so the result can be shorter than the array.
     */
    @Query(" select b from DataImagePO b where b.datamonth=:datamonth and b.tabuuid in (:tabuuids)")
    List<DataImagePO> findImageListByImageuuids(@Param("tabuuids") String[] uuidArray,
			@Param("datamonth") String datamonth);

    @Modifying
    @Query("delete from DataImagePO where datamonth=:datamonth  and datayear = :datayear and barcode =:barcode and fileuuid =:fileuuid")
    void deleteByFileuuid(@Param("datayear") String datayear, @Param("datamonth") String datamonth, @Param("barcode") String barcode, @Param("fileuuid") String fileuuid);

    /**
     * Filters on isfirstpage without checking status, returning rows of every status for that
     * barcode and version.
     */
    @Query("from DataImagePO where datamonth=:datamonth  and datayear = :datayear and barcode =:barcode and versionuuid=:versionuuid and isfirstpage=:isfirstpage")
    List<DataImagePO>  findImageListByBarcodeAndIsfirstpageAndVersionuuid(@Param("datayear") String datayear, @Param("datamonth") String datamonth, @Param("barcode") String barcode,@Param("versionuuid") String versionuuid,@Param("isfirstpage") String isfirstpage);

    /**
     * Binds by parameter name like the nkfj query and returns the version's active scanimport '1'
     * rows for that month in any year.
     */
    @Query("from DataImagePO where  datamonth=:datamonth and versionuuid = :versionuuid and scanimport = '1' and status = '1'")
	List<DataImagePO> findDataImagePOByIdAndScanimport(String datamonth, String versionuuid);

	/**
	 * Returns the highest imageindex for the year, month and version, ignoring status. When the
	 * version has no rows the result is null, so a caller adding one to it must handle null first.
	 */
	@Query("select max(b.imageindex) from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid=:oldversion order by b.imageindex desc ")
	Integer findMaxImageIndex(String datayear,String datamonth,String oldversion);

	@Modifying
	@Transactional
	@Query("update DataImagePO t set t.annexcode = :annexcode where  t.tabuuid = :imageuuid")
	void setAnnexTypeById(String annexcode, String imageuuid);


	/**
	 * Matches on ocruuid alone, with no year or month filter. Because the return type is a single
	 * entity, more than one match throws instead of returning one.
	 */
	@Query("from DataImagePO b where b.ocruuid=:ocruuid")
	DataImagePO findImageByFileuuid(String ocruuid);
	
	@Query(" select b from DataImagePO b where b.datamonth=:datamonth and b.tabuuid =:tabuuid")
	DataImagePO findImageByImageuuid(@Param("tabuuid")String tabuuid,@Param("datamonth")String datamonth);

	@Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.barcode=:barcode and b.versionuuid=:versionuuid  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findAttachmentByBarcodeAndVersion(@Param("datayear") String datayear, @Param("datamonth")String datamonth, @Param("barcode")String barcode,@Param("versionuuid") String versionuuid);


	/**
	 * Deletes every datasource '4' row of a barcode in the month, across all versions and
	 * statuses, in its own transaction.
	 */
	@Modifying
	@Transactional
	@Query("delete from DataImagePO where datayear=:datayear  and datamonth = :datamonth and barcode =:barcode and datasource='4'")
	void deleteByDatasource(@Param("datayear") String datayear, @Param("datamonth") String datamonth, @Param("barcode") String barcode);


	@Modifying
	@Transactional
	@Query("delete from DataImagePO where datayear=:datayear  and datamonth = :datamonth and barcode =:barcode and datasource= :datasource")
	void deleteByDatasource(@Param("datayear") String datayear, @Param("datamonth") String datamonth, @Param("barcode") String barcode, @Param("datasource") String datasource);

	/**
	 * Counts all rows of the barcode in the month regardless of version or status. count(barcode)
	 * equals the row count here, because the filter makes barcode non-null.
	 */
	@Query(" select count(barcode) from DataImagePO where datamonth=:datamonth  and datayear = :datayear and barcode =:barcode ")
	Integer findCount(@Param("datayear") String datayear, @Param("datamonth") String datamonth, @Param("barcode") String barcode);

	/**
	 * XBRL lookup that requires datasource '6', isxbrl '1' and status '1'. findXbrlImageZip below
	 * drops the datasource test.
	 */
	@Query("from DataImagePO b where b.datasource = '6' and b.datamonth=:datamonth and b.datayear=:datayear and b.barcode=:barcode and b.versionuuid=:versionuuid and b.isxbrl='1' and b.status='1'  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findXbrlImage(@Param("datayear") String datayear, @Param("datamonth")String datamonth, @Param("barcode")String barcode,@Param("versionuuid") String versionuuid);

	@Query("from DataImagePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.barcode=:barcode and b.versionuuid=:versionuuid and b.isxbrl='1' and b.status='1' order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime ")
	List<DataImagePO> findXbrlImageZip(@Param("datayear") String datayear, @Param("datamonth")String datamonth, @Param("barcode")String barcode,@Param("versionuuid") String versionuuid);



	/**
	 * Derived query: Spring Data builds the lookup on imageLibraryUuid from the method name, and
	 * it throws if more than one row has that value.
	 */
	DataImagePO findByImageLibraryUuid(String imageLibraryUuid);

	/**
	 * Fixed to datasource '3' or '4'. The array overload below takes the set of codes from the
	 * caller.
	 */
	@Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.datayear = :datayear and b.status='1'  and  b.versionuuid =:versionUuid  and b.datasource in ('3','4')  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime")
	List<DataImagePO> findDataImagePOByVersionidAndDatasource(@Param("datamonth") String datamonth, @Param("datayear") String datayear,@Param("versionUuid") String versionUuid);

	@Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.datayear = :datayear and b.status='1'  and  b.versionuuid =:versionUuid  and b.datasource in (:dataSources)  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime")
	List<DataImagePO> findDataImagePOByVersionidAndDatasource(@Param("datamonth") String datamonth, @Param("datayear") String datayear,@Param("versionUuid") String versionUuid,@Param("dataSources") String[] dataSources);


	/**
	 * Like the four-argument level query, but it requires one exact datasource instead of
	 * excluding '5'.
	 */
	@Query(" select b from DataImagePO b where b.datamonth=:datamonth  and b.datayear = :datayear and b.status='1'  and  b.versionuuid =:versionUuid and b.rolelevel <= :rolelevel and b.datasource = :datasource  order by b.annextypeIndex,b.annextypeFileIndex, b.imageindex, b.createtime,b.filename")
	List<DataImagePO> findDataImagePOByVersionidAndLevel(@Param("datamonth") String datamonth, @Param("datayear") String datayear,@Param("versionUuid") String versionUuid, @Param("rolelevel") Integer rolelevel, @Param("datasource") String datasource);

	/**
	 * Has no year or month filter: it finds a barcode's isTransfer '1' rows with the same file
	 * MD5, across all versions.
	 */
	@Query("from DataImagePO where barcode=:barcode and filemd5=:filemd5 and isTransfer ='1'")
	List<DataImagePO> findImageByBarcodeAndFileMd5AndIsTransfer(String barcode, String filemd5);


	/**
	 * Sets one annextypeIndex on every row of an annex type in a version, which keeps that type's
	 * images together under the sort used above.
	 */
	@Modifying
	@Transactional
	@Query("update DataImagePO t set t.annextypeIndex = :annextypeIndex where  t.annextypeCode = :annextypeCode and t.versionuuid = :versionuuid and t.datamonth=:datamonth and t.datayear=:datayear ")
	void updateAnnextypeIndexBy(@Param("annextypeIndex") Integer annextypeIndex,@Param("annextypeCode") String annextypeCode, @Param("versionuuid") String versionuuid, @Param("datamonth") String datamonth, @Param("datayear") String datayear);

	/**
	 * Writes the file index, annex code and annex index of one row in a single statement, so the
	 * row's sort keys change together.
	 */
	@Modifying
	@Transactional
	@Query("update DataImagePO t set t.annextypeFileIndex = :annextypeFileIndex , t.annextypeCode = :annextypeCode , t.annextypeIndex= :annextypeIndex where  t.tabuuid = :tabuuid  ")
	void updateAnnextypeFileIndexByUuid(@Param("annextypeFileIndex") Integer annextypeFileIndex,@Param("annextypeCode")  String annextypeCode, @Param("annextypeIndex")  Integer annextypeIndex, @Param("tabuuid") String tabuuid);

	/**
	 * Returns MAX(annextypeFileIndex) over the annex type's active rows, not a row count. It is
	 * null when no row matches, so arithmetic on it needs a null check.
	 */
	@Query("select MAX(img.annextypeFileIndex) from DataImagePO img where img.versionuuid=:versionuuid and img.datamonth=:datamonth  and img.datayear = :datayear and img.annextypeCode =:annextypeCode and img.status='1' ")
	Integer  countImageByVersionuuidAndAnnexcode(@Param("datamonth") String datamonth,@Param("datayear") String datayear,@Param("versionuuid")String versionuuid,@Param("annextypeCode") String annextypeCode);

	@Query("select count(img) from DataImagePO img where img.versionuuid=:versionuuid and img.datamonth=:datamonth  and img.datayear = :datayear and img.status='1' ")
	Integer countImageByVersionuuid(@Param("datamonth") String datamonth,@Param("datayear") String datayear,@Param("versionuuid")String versionuuid);

	/**
	 * Stores an MD5 for one row by tabuuid; findImageByBarcodeAndFileMd5AndIsTransfer matches on
	 * this value.
	 */
	@Modifying
	@Transactional
	@Query("update DataImagePO t set t.filemd5 = :filemd5 where  t.tabuuid = :tabuuid ")
	void updateFileMD5ByTabuuid(@Param("filemd5")String filemd5, @Param("tabuuid")String tabuuid);

	/**
	 * Single-entity form of the countAttachmentByVersionid filter. If more than one attachment
	 * shares the filename, Spring Data throws rather than picking one.
	 */
	@Query("select img from DataImagePO img where  img.datamonth=:datamonth and  img.status='1' and img.isatta='2'  and img.datasource = '3' and img.datayear=:datayear and img.versionuuid=:versionuuid  and img.filename=:filename")
	DataImagePO findAttachmentByVersionid(@Param("datayear") String datayear,@Param("datamonth")String datamonth,@Param("versionuuid")String versionuuid,
			@Param("filename") String filename);
}
