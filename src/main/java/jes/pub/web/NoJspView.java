/*
 * Spring MVC view bean named nojsp. It wraps the model's content value in a fixed HTML page that
 * loads vine.js relative to the request path.
 */
package jes.pub.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.View;

/**
 * 视图"nojsp"：把模型中的content（模板生成的JavaScript）放入页面执行
 */
@Component("nojsp")
public class NoJspView implements View {

	@Override
	public String getContentType() {
		return "text/html;charset=UTF-8";
	}

	@Override
	public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The content type is set before getWriter, so the writer encodes in UTF-8.
		response.setContentType(getContentType());
		// content goes into the script element exactly as given; if the key is absent, string
		// concatenation writes the text null.
		response.getWriter().write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>任务管理</title>\n"
				+ "<script src=\"vine.js\"></script></head>\n<body><div id=\"main\"></div>\n<script>\n" + model.get("content")
				+ "\n</script></body></html>");
	}
}
