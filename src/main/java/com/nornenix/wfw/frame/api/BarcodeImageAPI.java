/*
 * Serves a GET endpoint that hands all request parsing and image output to Code128.showBarcode,
 * which writes directly to the servlet response instead of returning a value.
 */
package com.nornenix.wfw.frame.api;

import com.nornenix.wfw.frame.utils.code.Code128;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value="/{mode}/barcodeImage")
@Api(tags = "生成条码API")
public class BarcodeImageAPI {
	private static final Logger logger = LoggerFactory.getLogger(BarcodeImageAPI.class);
	
	@ApiOperation("生成条码")
	@RequestMapping(value = "/showBarcode",method = RequestMethod.GET)
	@ResponseBody
	public void showBarcode(HttpServletRequest request,HttpServletResponse response) {
		// A new Code128 is built for each request, so no instance state is shared between calls.
		Code128 code = new Code128();
		try {			
			code.showBarcode(request, response);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
